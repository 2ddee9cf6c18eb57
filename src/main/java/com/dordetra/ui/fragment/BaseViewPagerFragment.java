/*
 * Abstract base fragment that inflates a shared pager layout and wires a tab strip, a
 * BookStoreViewPager, an adapter and two entry labels together. Subclass hooks run in a fixed
 * order: onViewBuild inside onCreateView, then onSetupTabAdapter once the adapter exists in
 * onViewCreated, then onViewDone last. The host activity is held weakly from onAttach and supplies
 * the assets for the labels' font. A saved int under "position" restores the selected page when
 * the view is recreated.
 */
package com.dordetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordetra.R;
import com.dordetra.widget.BookStoreViewPager;
import com.dordetra.widget.PagerSlidingTabStrip;
import com.dordetra.widget.ViewPageFragmentAdapter;

import java.lang.ref.WeakReference;

public abstract class BaseViewPagerFragment extends Fragment {

    /**
     * Assigned in onAttach only when the context is an Activity; onViewCreated reads the
     * activity's assets through it.
     */
    protected WeakReference<Activity> weakReference;
    protected ViewPageFragmentAdapter mTabsAdapter;
    protected BookStoreViewPager mViewPager;
    protected PagerSlidingTabStrip mTabStrip;

    protected TextView tv_enter_book_shelf;
    protected TextView tv_enter_book_shuku;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof Activity) {
            weakReference = new WeakReference<>((Activity) context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_viewpager_fragment, container, false);
        // Runs before onViewCreated assigns the pager, strip and labels, so a subclass may only
        // look up its own views here.
        onViewBuild(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTabStrip = view.findViewById(R.id.pager_tabstrip);
        mTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.tabbar_blue));
        mTabStrip.setDividerColor(getResources().getColor(R.color.color_gray_a0a0a0));
        mViewPager = view.findViewById(R.id.viewpager);
        mViewPager.setCurrentPosition(0);
        tv_enter_book_shelf = view.findViewById(R.id.tv_enter_book_shelf);
        tv_enter_book_shuku = view.findViewById(R.id.tv_enter_book_shuku);
        // The font is loaded from the host activity's assets each time the view is created, and
        // both entry labels share it.
        Typeface bookStoreTypeFace = Typeface.createFromAsset(weakReference.get().getAssets(), "fonts/fzqksjt.ttf");
        tv_enter_book_shelf.setTypeface(bookStoreTypeFace);
        tv_enter_book_shuku.setTypeface(bookStoreTypeFace);
        // The adapter gets the strip and pager so it can link them, and it must exist before
        // onSetupTabAdapter receives it.
        mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), mTabStrip, mViewPager);
        // Keeps up to two pages on each side of the current one alive while off screen.
        mViewPager.setOffscreenPageLimit(2);
        onSetupTabAdapter(mTabsAdapter);
        // Notifying after the subclass has added its tabs lets the pager and strip see the final
        // tab count.
        mTabsAdapter.notifyDataSetChanged();
        // On recreation the page stored under "position" is restored with a smooth scroll; a
        // missing key reads as 0.
        if (savedInstanceState != null) {
            int pos = savedInstanceState.getInt("position");
            mViewPager.setCurrentItem(pos, true);
        }
        onViewDone();
    }

    protected void onViewDone() {

    }

    /**
     * Does nothing until onViewCreated has assigned the pager.
     */
    public void setPagePosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    protected abstract void onViewBuild(View view);

    protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter);


    protected abstract void enterBookShelf();


}

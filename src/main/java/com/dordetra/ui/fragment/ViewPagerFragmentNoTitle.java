/*
 * Base fragment for a ViewPager of child fragments without a tab strip. onCreateView inflates the
 * shared layout, lets the subclass hook in through onViewBuild, and wires the back-to-first
 * button. onViewCreated then finds the views, applies a font from the assets, and creates the
 * adapter over the child fragment manager. After that it asks the subclass to add its pages,
 * publishes the last page index, restores the saved page and calls onViewDone. onViewBuild runs
 * before mViewPager and mTabsAdapter are assigned, so subclasses must not use them there.
 */
package com.dordetra.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.widget.ViewPageFragmentAdapter;

public abstract class ViewPagerFragmentNoTitle extends Fragment implements View.OnClickListener {
    protected FrameLayout book_recommend_layout;

    protected ViewPager mViewPager;

    protected ViewPageFragmentAdapter mTabsAdapter;

    protected boolean isLoadData = false;

    protected TextView tv_recommend_bookstore; // 书库

    protected Typeface tv_recommend_typeface;

    protected ImageView iv_back2one_recommend;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_viewpager_notitle_fragment, container, false);
        // Runs before onViewCreated, so the pager and the adapter fields are not yet set for this
        // view.
        onViewBuild(view);

        iv_back2one_recommend = view.findViewById(R.id.iv_back2one_recommend);
        // The click handler uses mViewPager, which onViewCreated assigns before any click can
        // arrive.
        iv_back2one_recommend.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        book_recommend_layout = view.findViewById(R.id.book_recommend_layout);
        tv_recommend_bookstore = view.findViewById(R.id.tv_recommend_bookstore);
        // The font is loaded from the assets again each time the view is created.
        tv_recommend_typeface = Typeface.createFromAsset( QuApplication.applicationContext.getAssets(), "fonts/fzqksjt.ttf");
        tv_recommend_bookstore.setTypeface(tv_recommend_typeface);

        mViewPager = view.findViewById(R.id.viewpager);
        mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), mViewPager);

        // Keeps two pages on each side of the current one alive, so up to five child fragments are
        // held at once.
        mViewPager.setOffscreenPageLimit(2);
        // Subclass pages are added before the notifyDataSetChanged below.
        onSetupTabAdapter();
        mTabsAdapter.notifyDataSetChanged();
        // Stores the index of the last page: -1 while the adapter is still empty; a subclass that
        // adds its pages later sets it again then.
        Constants.BOOK_RECOMMEND_TOTAL = mTabsAdapter.getCount() - 1;

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, so a restore without "position"
            // smooth-scrolls to the first page.
            int position = savedInstanceState.getInt("position");
            mViewPager.setCurrentItem(position, true);
        }
        onViewDone();
    }

    protected void onViewDone() {
    }

    protected void onSetupTabAdapter() {
    }

    protected abstract void onViewBuild(View view);

    /**
     * Does nothing until onViewCreated has set mViewPager.
     */
    public void setPagePosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    protected abstract void pageSelect(int position);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back2one_recommend: // 返回到第一个
                mViewPager.setCurrentItem(0);
                break;
            default:
                break;
        }

    }

}

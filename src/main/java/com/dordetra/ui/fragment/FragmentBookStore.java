/*
 * Concrete BaseViewPagerFragment with two tabs backed by FragmentRecommend and FragmentBookku. A
 * page listener records the current page and scroll offset and toggles flags on the
 * BookStoreViewPager. The pager's store listener shows or hides the two entry labels and routes
 * its enter actions. Closing goes through an external OnFragmentBookStoreListener when one is set;
 * otherwise the pager's messages are cleared and the host activity is finished.
 */
package com.dordetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.util.QGLog;
import com.dordetra.widget.BookStoreViewPager;
import com.dordetra.widget.ViewPageFragmentAdapter;

public class FragmentBookStore extends BaseViewPagerFragment implements View.OnClickListener {

    private OnFragmentBookStoreListener onFragmentBookStoreListener;
    private View iv_back;
    private int currentPosition;
    private int positionPixels;

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        // The order of addTab sets the page indices: recommend is 0 and the library is 1, and the
        // listeners below rely on index 1.
        String[] title = {getString(R.string.text_recommend), getString(R.string.text_bookku)};
        // 一:推荐 二:书库
        Bundle recommend = new Bundle();
        mTabsAdapter.addTab(title[0], title[0], FragmentRecommend.class, recommend);

        Bundle bookKu = new Bundle();
        mTabsAdapter.addTab(title[1], title[1], FragmentBookku.class, bookKu);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 监听手势滑动
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page, so while dragging from page 0
                // toward page 1, currentPosition stays 0 until the pager settles.
                positionPixels = positionOffsetPixels;
                currentPosition = position;
                QGLog.e("FragmentBookStore", "FragmentBookStore : onPageScrolled : " + position  + " : " + positionOffset  + " : " + positionOffsetPixels);

                // Only when resting exactly on page 0 (offset 0) and the two recommend constants
                // are equal is scrolling switched off through isScroll.
                if (position == 0 && positionOffset == 0) {
                    if (Constants.BOOK_RECOMMEND_CURRENT == Constants.BOOK_RECOMMEND_TOTAL) {
                        mViewPager.isScroll = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Compared against the last scrolled position, so a change from page 0 to page 1
                // clears isIntercept and calls enterShuKu.
                if (position != currentPosition) {
                    if (position == 1) {
                        mViewPager.isIntercept = false;
                        mViewPager.enterShuKu();
                    }
                    QGLog.e("FragmentBookStore", "FragmentBookStore : onPageSelected : " + position  + " : " + mViewPager.isIntercept);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setOnStoreViewPagerListener(new BookStoreViewPager.OnStoreViewPagerListener() {
            @Override
            public void showEnterBook() {
                // The bookshelf entry label is shown only while page 0 is current.
                if (currentPosition == 0) {
                    tv_enter_book_shelf.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideEnterBook() {
                tv_enter_book_shelf.setVisibility(View.GONE);
            }

            @Override
            public void showEnterShuKu() {
                // The library entry label is likewise visible only on page 0 and hidden on any
                // other page.
                tv_enter_book_shuku.setVisibility(currentPosition == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void hideEnterShuKu() {
                tv_enter_book_shuku.setVisibility(View.GONE);
            }

            @Override
            public void enterBook() {
                // On page 0 this takes the same close route as the back button; on other pages it
                // does nothing.
                if (currentPosition == 0) {
                    if (onFragmentBookStoreListener != null) {
                        onFragmentBookStoreListener.close();
                    } else {
                        enterBookShelf();
                    }
                }
            }

            @Override
            public void enterShuKu() {
                // Jumps to the library page at index 1.
                mViewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void onViewBuild(View view) {
        iv_back = view.findViewById(R.id.iv_back);
        // The back button is handled by this fragment's onClick.
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onViewDone() {
        super.onViewDone();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (onFragmentBookStoreListener != null) {
                    onFragmentBookStoreListener.close();
                } else {
                    closeBookStore();
                }
                break;
        }
    }

    private void closeBookStore() {
        // weakReference is null if the fragment was never attached to an Activity, and then
        // nothing happens.
        if (weakReference != null) {
            Activity activity = weakReference.get();
            if (activity != null) {
                try {
                    // Pager messages are cleared before finishing; any exception from either call
                    // is printed and swallowed.
                    mViewPager.clearMessage();
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void enterBookShelf() {
        closeBookStore();
    }

    /**
     * Holds a single listener; passing null restores the default of finishing the host activity.
     */
    public void setOnFragmentBookStoreListener(OnFragmentBookStoreListener l) {
        this.onFragmentBookStoreListener = l;
    }

    public interface OnFragmentBookStoreListener {
        void close();
    }
}

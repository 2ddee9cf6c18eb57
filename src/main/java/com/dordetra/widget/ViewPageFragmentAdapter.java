/*
 * Keeps three parallel lists filled in addTab order, so one position picks the same title,
 * fragment class and arguments from each, and getCount follows the class list. The pager and the
 * optional strip are wired up in the constructor, before any tab exists.
 */
package com.dordetra.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Pages of fragments added as tabs. It sets itself on its pager (and the tab strip on the pager);
 * each page is built from its class with the tab's Bundle as arguments.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final PagerSlidingTabStrip mPagerStrip;
    private final ArrayList<String> mTitles = new ArrayList<>();
    private final ArrayList<Class<?>> mClasses = new ArrayList<>();
    private final ArrayList<Bundle> mArgs = new ArrayList<>();

    public ViewPageFragmentAdapter(FragmentManager fm, ViewPager pager) {
        this(fm, null, pager);
    }

    public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
        super(fm);
        mContext = pager.getContext();
        mPagerStrip = pageStrip;
        pager.setAdapter(this);
        if (mPagerStrip != null) {
            // The adapter is set on the pager first, so the strip is handed a pager that already
            // carries this adapter.
            mPagerStrip.setViewPager(pager);
        }
    }

    /**
     * Callers add their tabs, then call notifyDataSetChanged once.
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        mTitles.add(title);
        mClasses.add(clss);
        mArgs.add(args);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mPagerStrip != null) {
            // With the two-argument constructor there is no strip, and only the pager's observers
            // hear of the change.
            mPagerStrip.notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made each time the pager asks. FragmentPagerAdapter asks only for
        // positions it holds no fragment for, and the Bundle given to addTab becomes that
        // fragment's arguments.
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}

/*
 * Keeps a stack of page views that ViewPager has removed. instantiateItem pops the newest one, if
 * there is one, as convertView for the subclass's getView, and destroyItem pushes a removed view
 * back. The page view itself serves as the page key.
 */
package com.dordetra.widget.AutoScrollViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter over plain views: a page's view, once removed, is handed back to getView for reuse.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final ArrayList<View> scrapViews = new ArrayList<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any scrap view may come back for any position, so getView must fully rebind it.
        View scrap = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, scrap, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

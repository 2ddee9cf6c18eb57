/*
 * The transformer cancels each page's horizontal offset and applies the same offset vertically.
 * swapXY rewrites a MotionEvent in place.
 */
package com.dordetra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically: touches reach the pager with x and y swapped, and each page
 * is moved from the horizontal slot the pager gives it into a vertical one.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the current one in pages: -1 above, 1 below.
            page.setTranslationX(page.getWidth() * -position);
            // e.g. the next page (position 1) on a 1080x1920 view is pulled back 1080 px and
            // pushed down 1920 px.
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * Maps a vertical move onto the pager's horizontal axis, scaled to its size.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scaling keeps the share of travel; on 1080x1920, y 960 becomes x 540.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Back to the original coordinates for the children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}

/*
 * A Handler drives the scrolling. Each message moves one page ahead with animation, wrapping from
 * the last page back to the first, and posts the next message after interval ms, so the loop keeps
 * running once started. Set the interval before starting, since it defaults to 0.
 */
package com.dordetra.widget.AutoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves on to the next page every interval once startAutoScroll is called.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 0;

    private long interval;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no adapter or only one page there is nothing to move to, but the next tick is
            // still scheduled.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            sendEmptyMessageDelayed(MSG_SCROLL, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
    }
}

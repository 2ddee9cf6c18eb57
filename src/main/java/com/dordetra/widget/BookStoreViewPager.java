/*
 * On each ACTION_DOWN the pager decides whether the gesture starts at the first or the last card.
 * It reads its own page plus the shared Constants.BOOK_RECOMMEND_CURRENT and BOOK_RECOMMEND_TOTAL.
 * Those flags then steer both interception and touch handling until the next down. While the
 * finger drags, onTouchEvent sends show or hide hint callbacks against dip thresholds, and on
 * release it fires enterBook or enterShuKu. The owner calls enterShuKu() here once the library
 * shows, and clearMessage drops any pending hide.
 */
package com.dordetra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dordetra.Constants;
import com.dordetra.util.DeviceUtils;

/**
 * Store pager (tab 0 recommendations, tab 1 library) that reports drags at the first or last
 * recommendation card: a drag to the right at the first card leads to the shelf, a drag to the left
 * at the last card, while paging is off (isScroll false), leads to the library.
 */
public class BookStoreViewPager extends ViewPager {

    /**
     * The what value of the delayed message that hides the library hint.
     */
    private static final int MSG_HIDE_ENTER_SHUKU = 1;

    /** False: a drag does not page; at the last card a leftward drag enters the library instead. */
    public boolean isScroll = true;
    /** False while the library shows: no edge drags; set back when tab 0 is selected again. */
    public boolean isIntercept = true;

    /**
     * The x of the last ACTION_DOWN; every dx is measured from it, and it is reset to 0 after
     * release.
     */
    private float downX;
    /**
     * Set once per gesture at ACTION_DOWN and read by every later event of that gesture.
     */
    private boolean isFirstIndex, isLastIndex;
    /**
     * The page of this pager (0 = recommendations); the page listener and setCurrentPosition keep
     * it current.
     */
    private int currentPosition;
    /**
     * The platform paging slop; a move must go beyond it before a drag at the last card is
     * intercepted.
     */
    private final int touchSlop;
    private final int enterBookDistance;
    private final int enterShuKuDistance;
    private OnStoreViewPagerListener onStoreViewPagerListener;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_ENTER_SHUKU && onStoreViewPagerListener != null) {
                onStoreViewPagerListener.hideEnterShuKu();
            }
        }
    };

    public BookStoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        // 300 px and 120 px at density 3.
        enterBookDistance = DeviceUtils.dip2px(context, 100);
        enterShuKuDistance = DeviceUtils.dip2px(context, 40);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (position == 0) {
                    // Coming back to tab 0 turns edge detection back on after it was switched off
                    // for the library.
                    isIntercept = true;
                }
            }
        });
    }

    /**
     * Lets the owner set the position directly, without a page-change callback.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * The library tab is showing: paging by drag is back on and the hint goes shortly after.
     */
    public void enterShuKu() {
        isScroll = true;
        handler.sendEmptyMessageDelayed(MSG_HIDE_ENTER_SHUKU, 300);
    }

    public void clearMessage() {
        // A null token removes every pending message, a scheduled hideEnterShuKu included.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // The card the recommendation pager shows decides the edges for the whole gesture.
            boolean onCards = isIntercept && currentPosition == 0;
            isFirstIndex = onCards && Constants.BOOK_RECOMMEND_CURRENT == 0;
            // CURRENT equal to TOTAL marks the last card, so with TOTAL 0 the single card is both
            // first and last. That case is why the intercept below also takes rightward drags.
            isLastIndex = onCards && !isScroll
                    && Constants.BOOK_RECOMMEND_CURRENT == Constants.BOOK_RECOMMEND_TOTAL;
            // Any gesture that does not start at the paging-off last card turns paging back on, so
            // isScroll stays false only for gestures that start there.
            if (!isLastIndex) {
                isScroll = true;
            }
        }
        if (isLastIndex) {
            // Paging is off: take a leftward drag (and at a single card a rightward one) ourselves.
            float dx = ev.getX() - downX;
            // Only moves are taken, never the DOWN itself, so children still receive taps; e.g.
            // with a 24 px slop a move of -30 px is intercepted.
            return ev.getAction() == MotionEvent.ACTION_MOVE
                    && (dx < -touchSlop || (isFirstIndex && dx > touchSlop));
        }
        // Every other gesture is left to ViewPager's own interception.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The hint shows while the drag is past the threshold and hides when it comes back.
                if (isFirstIndex && onStoreViewPagerListener != null) {
                    // At density 3 a drag of 301 px shows the hint, and 300 px or less hides it
                    // again.
                    if (dx > enterBookDistance) {
                        onStoreViewPagerListener.showEnterBook();
                    } else {
                        onStoreViewPagerListener.hideEnterBook();
                    }
                }

                if (isLastIndex && onStoreViewPagerListener != null) {
                    // Leftward drags give a negative dx, so at density 3 anything beyond -120 px
                    // counts.
                    if (dx < -enterShuKuDistance) {
                        onStoreViewPagerListener.showEnterShuKu();
                    } else {
                        onStoreViewPagerListener.hideEnterShuKu();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released past the threshold: leave for the shelf or the library. The library
                // hint goes once the switch has run (enterShuKu()).
                boolean up = ev.getAction() == MotionEvent.ACTION_UP;
                if (onStoreViewPagerListener != null) {
                    // hideEnterBook is sent on every release, even when the gesture was not at the
                    // first card, so the listener must accept redundant hides.
                    onStoreViewPagerListener.hideEnterBook();
                    if (up && isLastIndex && dx < -enterShuKuDistance) {
                        onStoreViewPagerListener.enterShuKu();
                    } else {
                        onStoreViewPagerListener.hideEnterShuKu();
                    }
                    if (up && isFirstIndex && dx > enterBookDistance) {
                        onStoreViewPagerListener.enterBook();
                    }
                }
                // Cleared so that a move arriving without a fresh down measures from 0.
                downX = 0;
                break;
            default:
                break;
        }
        // With paging off the drag is ours; otherwise ViewPager pages as usual.
        return isLastIndex || super.onTouchEvent(ev);
    }

    /**
     * Called from touch handling or from the Handler made in the constructor, so on the thread
     * that built the view.
     */
    public interface OnStoreViewPagerListener {
        void showEnterBook();

        void hideEnterBook();

        void showEnterShuKu();

        void hideEnterShuKu();

        void enterBook();

        void enterShuKu();
    }

    public void setOnStoreViewPagerListener(OnStoreViewPagerListener onStoreViewPagerListener) {
        this.onStoreViewPagerListener = onStoreViewPagerListener;
    }
}

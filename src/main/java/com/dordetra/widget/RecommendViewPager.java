package com.dordetra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that reports drags at pages the caller has flagged as first or last.
 */
public class RecommendViewPager extends ViewPager {

    private float downX;
    private boolean isFirstIndex, isLastIndex;
    private OnRecommendVPListener onRecommendVPListener;

    public RecommendViewPager(Context context) {
        super(context);
    }

    public RecommendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstIndex(boolean isFirstIndex) {
        this.isFirstIndex = isFirstIndex;
    }

    public void setLastIndex(boolean isLastIndex) {
        this.isLastIndex = isLastIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A rightward drag of over 300 px fires this on every move past the threshold, not
                // once.
                if (isFirstIndex && (ev.getX() - downX) > 300 && onRecommendVPListener != null) {
                    onRecommendVPListener.showEnterBook();
                }

                // Leftward threshold is only 120 px, and it also repeats on each move.
                if (isLastIndex && (ev.getX() - downX) < -120 && onRecommendVPListener != null) {
                    onRecommendVPListener.showEnterShuKu();
                }
                break;
            case MotionEvent.ACTION_UP:
                // There is no distance check on release, so any ACTION_UP while a flag is set
                // calls these.
                if (isFirstIndex && onRecommendVPListener != null) {
                    onRecommendVPListener.enterBook();
                }

                if (isLastIndex && onRecommendVPListener != null) {
                    onRecommendVPListener.enterShuKu();
                }

                downX = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // Paging is still handled by ViewPager for every event.
        return super.onTouchEvent(ev);
    }

    public interface OnRecommendVPListener {
        void showEnterBook();

        void showEnterShuKu();

        void enterBook();

        void enterShuKu();
    }

    public void setOnRecommendVPListener(OnRecommendVPListener onRecommendVPListener) {
        this.onRecommendVPListener = onRecommendVPListener;
    }
}

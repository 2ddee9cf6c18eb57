/*
 * Reports a horizontal drag across this layout as one left or right swipe callback per gesture.
 * onInterceptTouchEvent records the start point and takes the gesture from the children as soon as
 * any move is more sideways than vertical, with no minimum distance. onTouchEvent then fires a
 * callback once x is more than 150 px from the start. The isSlide latch, also settable through
 * setSlide, keeps each gesture to one callback until up or cancel.
 */
package com.dordetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dordetra.util.QGLog;

public class SlideLinearLayout extends LinearLayout {

    private OnSlideChangeListener onSlideChangeListener;
    private float downX;
    private float downY;
    /**
     * True after a callback in the current gesture; blocks both directions until reset.
     */
    private boolean isSlide = false;

    public SlideLinearLayout(Context context) {
        super(context);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlide(boolean slide) {
        this.isSlide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Even a tiny move such as dx 5, dy 3 is taken over, so children keep only mostly
                // vertical moves.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX - event.getX() > 150 && !isSlide) {
                    QGLog.d("mss", "从右向左滑动");
                    if (onSlideChangeListener != null) {
                        onSlideChangeListener.rightToLeftSlide();
                        // Set after the callback returns, so a listener calling setSlide(false) is
                        // overridden and the latch stays on.
                        this.isSlide = true;
                    }
                }
                if (downX - event.getX() < -150 && !isSlide) {
                    QGLog.d("mss", "从左向右滑动");
                    if (onSlideChangeListener != null) {
                        onSlideChangeListener.leftToRightSlide();
                        this.isSlide = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the end of a gesture, by up or cancel, or setSlide(false) clears the latch
                // for the next gesture.
                downX = 0;
                isSlide = false;
                break;
            default:
                break;
        }
        // Every event is consumed, so a gesture that starts on an empty area of this layout keeps
        // arriving here.
        return true;
    }


    public interface OnSlideChangeListener {
        void rightToLeftSlide();

        void leftToRightSlide();
    }

    public void setOnSlideChangeListener(OnSlideChangeListener onSlideChangeListener) {
        this.onSlideChangeListener = onSlideChangeListener;
    }
}

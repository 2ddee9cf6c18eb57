/*
 * Adds two gesture callbacks to a RecyclerView without changing its own scrolling. onTouchEvent
 * records the down point and time. It fires onLeftSlide once per gesture for a long, mostly
 * horizontal leftward drag. On release, it fires onEmptyClick for a short press that did not
 * slide. Every event still goes on to RecyclerView's own handling.
 */
package com.dordetra.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QuRecyclerView extends RecyclerView {

    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    /**
     * Wall-clock milliseconds at the last ACTION_DOWN, used to time taps.
     */
    long downTime;
    private boolean isSlide = false;
    private OnQuRecyclerViewListener onQuRecyclerViewListener;

    public QuRecyclerView(Context context) {
        super(context);
        initData();
    }

    public QuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public QuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    private void initData() {
        this.isSlide = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                downTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal travel minus vertical travel, in pixels.
                float distance = Math.abs(downX - e.getX()) - Math.abs(downY - e.getY());

                // Example: moving 450 px left and 100 px down gives a distance of 350, so it
                // fires; 450 left and 200 down gives 250, so it does not.
                if ((downX - e.getX()) > 0 && (downX - e.getX()) >= 400 && distance > 300 &&  !isSlide) {
                    if (onQuRecyclerViewListener != null) {
                        onQuRecyclerViewListener.onLeftSlide();
                    }
                    // Set even with no listener, so a slide still stops the release from counting
                    // as a tap.
                    this.isSlide = true;

                    break;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A cancel never counts as a tap; an up 250 ms after the down does, one at 300 ms
                // does not.
                if (e.getAction() == MotionEvent.ACTION_UP && !isSlide) {
                    long upTime = System.currentTimeMillis();

                    if (upTime - downTime < 300 && onQuRecyclerViewListener != null) {
                        onQuRecyclerViewListener.onEmptyClick();
                    }
                }

                downX = 0;
                downY = 0;
                isSlide = false;

                break;
        }
        return super.onTouchEvent(e);
    }

    public interface OnQuRecyclerViewListener {
        void onLeftSlide();

        void onEmptyClick();
    }

    public void setOnQuRecyclerViewListener(OnQuRecyclerViewListener onQuRecyclerViewListener) {
        this.onQuRecyclerViewListener = onQuRecyclerViewListener;
    }

}

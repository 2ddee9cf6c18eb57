/*
 * Watches every touch in dispatchTouchEvent and turns a rightward drag into a swipe-to-close of
 * the whole content view. downX, downY and sliding carry the gesture across events and are reset
 * on each ACTION_DOWN. Subclasses react through the slideLeftClose and restoreBg hooks.
 */
package com.dordetra.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.dordetra.R;

/**
 * A drag to the right closes the screen, as SlideLinearLayout's gesture: once the drag is more
 * horizontal than vertical and past 150 px the content follows the finger and slideLeftClose() is
 * called; released past a third of the width the screen finishes, otherwise it springs back and
 * restoreBg() is called.
 */
public class SwipeBackActivity extends FrameActivity {

    private static final int SLIDE_START = 150;

    private float downX;
    private float downY;
    private boolean sliding;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dx is measured from the last ACTION_DOWN, so on a down event it refers to the previous
        // gesture and is not used.
        View content = findViewById(android.R.id.content);
        float dx = ev.getX() - downX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move 200 px right and 60 px down passes both tests (200 > 150 and 200
                // > 60) and starts the slide.
                if (!sliding && dx > SLIDE_START && dx > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    slideLeftClose();
                    // Children get a copy of the event turned into ACTION_CANCEL, so they drop
                    // their own press or scroll once the activity takes the gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Returning true keeps the rest of the drag from the views. Dragging back left
                    // past the start point pins the content at 0.
                    content.setTranslationX(Math.max(dx, 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Integer division: on a 1080 px wide screen the threshold is 360 px. A cancel
                    // never closes the screen, only springs it back.
                    if (ev.getAction() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3) {
                        finish();
                        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                    } else {
                        content.setTranslationX(0);
                        restoreBg();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called when the swipe-close starts.
     */
    protected void slideLeftClose() {
    }

    /**
     * Called when a swipe-close is cancelled and the screen stays.
     */
    protected void restoreBg() {
    }
}

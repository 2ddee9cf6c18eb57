/*
 * Turns a clear horizontal drag over this layout into one left or right swipe callback per
 * gesture. onInterceptTouchEvent records where each gesture starts. It takes the gesture from the
 * children once sideways travel beats vertical travel and passes 100 px. From then on,
 * onTouchEvent measures x against that start and calls the listener. The isSlide latch, shared by
 * both methods and by setSlide, keeps a gesture to a single callback.
 */
package com.dordetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dordetra.util.QGLog;

public class BookShelfRelativeLayout extends RelativeLayout {

    private float downX;
    private float downY;
    /**
     * Set when a callback fires; while true, further moves in the same gesture fire nothing.
     */
    private boolean isSlide = false;
    private OnBookShelfRelativeLayoutListener onBookShelfRelativeLayoutListener;

    public BookShelfRelativeLayout(Context context) {
        super(context);
    }

    public BookShelfRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
                // Both conditions must hold: a move of dx 120, dy 30 is taken over, while dx 80,
                // or dx 120 with dy 130, stays with the children.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) && Math.abs(ev.getX() - downX) > 100) {
                    QGLog.d("mss", "拦截事件");
                    return true;
                } else {
                    QGLog.d("mss", "不拦截事件");
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // Any event not taken over above leaves the decision to RelativeLayout.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // downX comes from the intercepted ACTION_DOWN. A leftward drag past 150 px fires
                // once, then isSlide blocks repeats until the gesture ends.
                if (downX - event.getX() > 150 && !isSlide) {
                    QGLog.d("mss", "从右向左滑动");
                    if (onBookShelfRelativeLayoutListener != null) {
                        // The latch is set before the callback, so a listener that calls
                        // setSlide(false) re-arms the layout within the same gesture.
                        this.isSlide = true;
                        onBookShelfRelativeLayoutListener.rightToLeftSlide();
                    }
                }
                if (downX - event.getX() < -150 && !isSlide) {
                    QGLog.d("mss", "从左向右滑动");
                    if (onBookShelfRelativeLayoutListener != null) {
                        this.isSlide = true;
                        onBookShelfRelativeLayoutListener.leftToRightSlide();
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
        // Consuming every event, including an ACTION_DOWN no child took, keeps the rest of the
        // gesture coming to this layout.
        return true;
    }

    public interface OnBookShelfRelativeLayoutListener {
        void rightToLeftSlide();

        void leftToRightSlide();
    }

    public void setOnBookShelfRelativeLayoutListener(OnBookShelfRelativeLayoutListener onBookShelfRelativeLayoutListener) {
        this.onBookShelfRelativeLayoutListener = onBookShelfRelativeLayoutListener;
    }

}

/*
 * Runs a page-turn gesture and its finishing animation for a subclass that only draws the two
 * pages. A drag starts with setTouchStartPosition and follows moveEvent; startTurnAnimation hands
 * the remaining distance to the Scroller, and each drawInternal call advances it, asks for another
 * frame and ends the turn once the scroller finishes. Outside a drag the current page is drawn
 * flat, with the next page uncovered down to readPosition.
 */
package com.dordetra.read.animation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.dordetra.read.ReadStatus;
import com.dordetra.read.page.CallBack;
import com.dordetra.read.page.PageView;

/**
 * Draws the current page (bitmap 0) and the next or previous page (bitmap 1) while a page is
 * dragged or turned. The drag offset dx is the finger's (or the scroller's) x minus the start x: a
 * forward turn runs dx from 0 to -width, a turn back from 0 to width. A turn that ends where it
 * started was taken back: the reader is told (onCancelPage). Every turn ends with
 * PageView.onAnimationFinish().
 */
public abstract class AnimationProvider {

    private static final int TURN_DURATION = 300;

    public int backColor;
    public int pageMode;

    protected BitmapManager bitmapManager;
    protected ReadStatus readStatus;
    protected Scroller scroller;
    protected CallBack callBack;
    protected PageView pageView;
    protected GradientDrawable divider;
    protected int width;
    protected int height;
    /**
     * Pixel row down to which the next page shows while no drag runs; 0 or less shows only the
     * current page.
     */
    protected int readPosition;

    /** true when the page under the finger turns forward */
    protected boolean forward;
    private int startX;
    private int touchX;
    private boolean dragging;
    private boolean animating;
    /**
     * Set when the turn heads back to where it started; reported once in endAnimation, then
     * cleared.
     */
    private boolean cancel;

    public AnimationProvider(BitmapManager bitmapManager, ReadStatus readStatus) {
        this.bitmapManager = bitmapManager;
        this.readStatus = readStatus;
        // The screen size is only the starting value; setWH replaces it.
        this.width = readStatus.screenWidth;
        this.height = readStatus.screenHeight;
    }

    public void setWH(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setPageView(PageView pageView) {
        this.pageView = pageView;
    }

    public void getDivider(Resources resources) {
        divider = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x55000000, 0x00000000});
        divider.setBounds(0, 0, (int) (12 * resources.getDisplayMetrics().density), height);
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setTouchStartPosition(int x, int y, boolean forward) {
        startX = touchX = x;
        this.forward = forward;
        dragging = true;
    }

    public void moveEvent(MotionEvent event) {
        touchX = (int) event.getX();
    }

    public void upEvent() {
    }

    /**
     * @param toLeft true: the turn ends with the page moved to the left (a forward turn completed or
     *               a turn back taken back), false: to the right
     */
    public void startTurnAnimation(boolean toLeft) {
        // Example: a forward drag released with toLeft false goes back to dx 0, so cancel is true.
        cancel = toLeft != forward;
        // Example: width 1080, a forward turn at dx -300 completed, target -1080; the scroller
        // runs from -300 by -780 over 300 ms.
        int targetDx = forward ? (toLeft ? -width : 0) : (toLeft ? 0 : width);
        int dx = clampDx();
        scroller.startScroll(dx, 0, targetDx - dx, 0, TURN_DURATION);
        // With startX 0 and touchX set to dx, clampDx reads the scroller's x directly as dx, since
        // computeScroll copies that x into touchX.
        startX = 0;
        touchX = dx;
        animating = true;
        dragging = true;
        pageView.postInvalidate();
    }

    /**
     * Ends a running turn at once, as if it had run to its end.
     */
    public void finishAnimation() {
        if (animating) {
            // The turn still ends through endAnimation, so onCancelPage and onAnimationFinish run
            // as if it had played out.
            scroller.abortAnimation();
            endAnimation();
        }
    }

    public void drawInternal(Canvas canvas) {
        if (animating) {
            // The scroller moves first so this frame draws its new position; once it has finished,
            // the turn ends and the flat page is drawn in this same frame.
            computeScroll();
            if (scroller.isFinished()) {
                endAnimation();
            } else {
                pageView.postInvalidate();
            }
        }
        Bitmap current = bitmapManager.getBitmap(0);
        Bitmap next = bitmapManager.getBitmap(1);
        // After BitmapManager.clearBitmap both bitmaps are null, and nothing is drawn.
        if (current == null || next == null) {
            return;
        }
        if (dragging) {
            canvas.drawColor(backColor);
            drawMove(canvas, current, next, clampDx());
        } else {
            canvas.drawBitmap(current, 0, 0, null);
            if (readPosition > 0) {
                // Auto reading uncovers the next page from the top down to the read position.
                canvas.save();
                canvas.clipRect(0, 0, width, readPosition);
                canvas.drawBitmap(next, 0, 0, null);
                canvas.restore();
            }
        }
    }

    public void clear() {
        // Unlike finishAnimation, this stops the turn without onCancelPage or onAnimationFinish.
        if (scroller != null) {
            scroller.abortAnimation();
        }
        animating = false;
        dragging = false;
    }

    /**
     * Moves the turn on to the scroller's current position.
     */
    protected void computeScroll() {
        if (animating && scroller.computeScrollOffset()) {
            touchX = scroller.getCurrX();
        }
    }

    /**
     * Draws the two pages for a drag offset dx (forward: -width..0, back: 0..width).
     */
    protected abstract void drawMove(Canvas canvas, Bitmap current, Bitmap next, int dx);

    private int clampDx() {
        int dx = touchX - startX;
        // Example: forward with width 1080, a finger 50 px right of the start gives 0, one 1500 px
        // left gives -1080.
        return forward ? Math.max(-width, Math.min(0, dx)) : Math.max(0, Math.min(width, dx));
    }

    private void endAnimation() {
        animating = false;
        dragging = false;
        // onCancelPage runs before onAnimationFinish, so the position is restored before the page
        // view finishes the turn.
        if (cancel && callBack != null) {
            callBack.onCancelPage();
        }
        cancel = false;
        pageView.onAnimationFinish();
    }
}

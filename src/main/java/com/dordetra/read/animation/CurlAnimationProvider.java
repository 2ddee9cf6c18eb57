/*
 * Draws the curl turn from the fold position alone, while dealComputerScorll lets the page view
 * advance the scroller outside of drawing.
 */
package com.dordetra.read.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dordetra.read.ReadStatus;

/**
 * A page curled over a vertical fold. The current page's right edge is lifted and laid over to the
 * left: left of the fold its front shows, folded over it lies its back (mirrored and shaded), and
 * right of the fold the next page shows. A turn back lays the previous page (held as the current
 * bitmap) flat again.
 */
public class CurlAnimationProvider extends AnimationProvider {

    public CurlAnimationProvider(BitmapManager bitmapManager, ReadStatus readStatus) {
        super(bitmapManager, readStatus);
    }

    /**
     * Run from PageView.computeScroll.
     */
    public void dealComputerScorll() {
        computeScroll();
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap current, Bitmap next, int dx) {
        // fold goes from width (flat) to 0 (turned over); the lifted edge lies at 2 * fold - width.
        int fold = forward ? width + dx : dx;
        // Example: width 1000, forward dx -300 gives fold 700 and edge 400; the next page shows at
        // 700 to 1000, the front at 0 to 400, the back at 400 to 700. Once fold drops to width/2,
        // edge stays 0.
        int edge = Math.max(0, 2 * fold - width);

        canvas.save();
        canvas.clipRect(fold, 0, width, height);
        canvas.drawBitmap(next, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipRect(0, 0, edge, height);
        canvas.drawBitmap(current, 0, 0, null);
        canvas.restore();

        // The back of the lifted part: the page mirrored about the fold, shaded.
        canvas.save();
        canvas.clipRect(edge, 0, fold, height);
        // translate then scale(-1, 1) draws bitmap x at 2 * fold - x, so the strip from edge to
        // fold shows the part of the page right of the fold, reversed.
        canvas.translate(2 * fold, 0);
        canvas.scale(-1, 1);
        canvas.drawBitmap(current, 0, 0, null);
        canvas.restore();
        canvas.save();
        canvas.clipRect(edge, 0, fold, height);
        canvas.drawColor(0x33000000);
        canvas.restore();

        if (divider != null) {
            canvas.save();
            // The shadow starts at the fold and falls on the next page.
            canvas.translate(fold, 0);
            divider.draw(canvas);
            canvas.restore();
        }
    }
}

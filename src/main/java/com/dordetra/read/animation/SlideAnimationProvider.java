/*
 * Draws the slide turn, in which only the upper page moves and the shadow follows its right edge.
 */
package com.dordetra.read.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dordetra.read.ReadStatus;

/**
 * The upper page slides: forward the current page slides off over the next one, back the previous
 * page slides in over the current one.
 */
public class SlideAnimationProvider extends AnimationProvider {

    public SlideAnimationProvider(BitmapManager bitmapManager, ReadStatus readStatus) {
        super(bitmapManager, readStatus);
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap current, Bitmap next, int dx) {
        Bitmap under = forward ? next : current;
        Bitmap upper = forward ? current : next;
        // Example: width 1000, forward dx -300 puts the current page at -300; back dx 300 puts the
        // previous page at -700, its right edge at 300.
        int upperX = forward ? dx : dx - width;
        canvas.drawBitmap(under, 0, 0, null);
        canvas.drawBitmap(upper, upperX, 0, null);
        if (divider != null) {
            canvas.save();
            canvas.translate(upperX + width, 0);
            divider.draw(canvas);
            canvas.restore();
        }
    }
}

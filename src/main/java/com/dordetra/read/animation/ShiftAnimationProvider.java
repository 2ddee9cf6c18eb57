/*
 * Draws the push turn. Example: width 1000, forward dx -300 puts the current page at -300 and the
 * next at 700; back dx 300 puts it at 300 and the previous one at -700.
 */
package com.dordetra.read.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dordetra.read.ReadStatus;

/**
 * Both pages move together: the current page is pushed out while the other one comes in beside it.
 */
public class ShiftAnimationProvider extends AnimationProvider {

    public ShiftAnimationProvider(BitmapManager bitmapManager, ReadStatus readStatus) {
        super(bitmapManager, readStatus);
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap current, Bitmap next, int dx) {
        canvas.drawBitmap(current, dx, 0, null);
        canvas.drawBitmap(next, forward ? width + dx : dx - width, 0, null);
    }
}

/*
 * Owns two page-sized ARGB_8888 bitmaps, 4 bytes a pixel each, so 1080 by 1920 takes about 8.3 MB
 * per bitmap.
 */
package com.dordetra.read.animation;

import android.graphics.Bitmap;

/**
 * The two off-screen page bitmaps: 0 holds the current page, 1 the next one.
 */
public class BitmapManager {

    private Bitmap[] bitmaps = new Bitmap[2];

    public BitmapManager(int width, int height) {
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    public Bitmap getBitmap(int index) {
        return bitmaps[index];
    }

    public void clearBitmap() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
            }
            // Both slots end up null; getBitmap then returns null, and
            // AnimationProvider.drawInternal draws nothing.
            bitmaps[i] = null;
        }
    }
}

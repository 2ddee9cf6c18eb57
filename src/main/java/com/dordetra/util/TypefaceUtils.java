/*
 * Maps integer style constants to font files under the assets "fonts/" folder and loads each file
 * at most once, caching the resulting Typeface by file name. Later calls reuse the cached object.
 * The system style, unknown styles and load failures yield Typeface.DEFAULT.
 */
package com.dordetra.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceUtils {

    public static final int TYPEFACE_SYSTEM = 0;
    public static final int TYPEFACE_FANGZHENG_LIGHT_SONG = 2;
    public static final int TYPEFACE_FANGZHENG_SONG = 3;

    /**
     * Static, so a loaded font stays cached for the life of the process and is shared by all
     * callers.
     */
    private static final Hashtable<String, Typeface> mTypefaceCache = new Hashtable<String, Typeface>();

    /**
     * A null context returns null rather than the default typeface, so callers must handle null.
     */
    public static Typeface getTypeface(Context context, int typefaceStyle) {
        if (context == null) {
            return null;
        }
        String typefaceName = null;
        switch (typefaceStyle) {
            case TYPEFACE_FANGZHENG_LIGHT_SONG:
                typefaceName = "fzqksjt.ttf";
                break;
            case TYPEFACE_FANGZHENG_SONG:
                typefaceName = "fss.ttf";
                break;
            case TYPEFACE_SYSTEM:
                return Typeface.DEFAULT;
            // Any unlisted value, such as 1, gets the default typeface without touching the cache.
            default:
                return Typeface.DEFAULT;
        }

        return getTypefaceForTypefaceName(context, typefaceName);
    }

    protected static Typeface getTypefaceForTypefaceName(Context context, String typefaceName) {
        if (!mTypefaceCache.containsKey(typefaceName)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + typefaceName);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            // Only a non-null typeface is stored.
            if (typeface != null) {
                mTypefaceCache.put(typefaceName, typeface);
            }
        }
        return mTypefaceCache.get(typefaceName);
    }
}

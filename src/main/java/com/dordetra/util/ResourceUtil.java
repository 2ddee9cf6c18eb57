/*
 * Holds the reader's current theme and resolves themed drawables by building their names from it.
 */
package com.dordetra.util;

import android.content.Context;

public class ResourceUtil {

    /** Reader theme, "light" or "night"; it prefixes the names of themed resources. */
    public static String mode = "light";

    /**
     * The id of the drawable named mode + suffix, e.g. "night_ic_switch"; type 1 (drawable) is
     * the only kind asked for.
     */
    public static int getResourceId(Context context, int type, String suffix) {
        // type is not read. The result is 0 when no drawable has that name.
        return context.getResources().getIdentifier(mode + suffix, "drawable", context.getPackageName());
    }
}

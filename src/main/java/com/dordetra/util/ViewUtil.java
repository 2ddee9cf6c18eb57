/*
 * Stateless helper. Views other than ImageView are left untouched, and a null view is ignored
 * because instanceof is false for null.
 */
package com.dordetra.util;

import android.view.View;
import android.widget.ImageView;

public class ViewUtil {

    /**
     * Lets go of an ImageView's drawable so its bitmap can be freed.
     */
    public static void cleanupView(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}

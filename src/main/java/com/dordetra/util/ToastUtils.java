/*
 * Shows short toasts with the application context, and keeps the last toast in a static field so
 * that each new call cancels the one before it.
 */
package com.dordetra.util;

import android.widget.Toast;

import com.dordetra.QuApplication;

public class ToastUtils {

    /**
     * The toast shown last; null until the first call.
     */
    private static Toast toast;

    public static void showToastNoRepeat(int resId) {
        showToastNoRepeat(QuApplication.applicationContext.getString(resId));
    }

    /**
     * One toast for the whole app: a new text replaces the one showing instead of queueing
     * behind it.
     */
    public static void showToastNoRepeat(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(QuApplication.applicationContext, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}

/*
 * Configures a PopupWindow once in the constructor; callers still position and show it themselves.
 */
package com.dordetra.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down popup holding the given view; a tap outside or back closes it.
 */
public class DropWindow extends PopupWindow {

    public DropWindow(Context context, View contentView) {
        // The final true makes the window focusable, which lets back dismiss it and keeps key
        // input from the activity below.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets an outside tap dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}

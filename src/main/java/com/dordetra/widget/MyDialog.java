/*
 * All setup runs in the constructor, in this order: the title feature has to be requested before
 * setContentView, and the window is sized after the content is set.
 */
package com.dordetra.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing the given layout, placed by gravity and as wide as the screen.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int layout, int gravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * A LinearLayout panel that holds one listener; recycleResource drops its child views and the
 * listener so the reader can release them.
 */
package com.dordetra.read;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The auto-read menu panel. Nothing creates it yet (auto reading is not reachable from the
 * reader); the reader only detaches and recycles it.
 */
public class AutoReadMenu extends LinearLayout {

    private OnAutoMemuListener listener;

    /**
     * Only the inflation constructor exists, so the panel can be built only from a layout with
     * attributes.
     */
    public AutoReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnAutoMemuListener {
    }

    public void setOnAutoMemuListener(OnAutoMemuListener listener) {
        this.listener = listener;
    }

    public void recycleResource() {
        removeAllViews();
        listener = null;
    }
}

/*
 * Holds a section title's text and its clickable frame. BookStackAdapter sets the text and the tap
 * handler on each bind.
 */
package com.dordetra.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordetra.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    TextView tv_title;
    FrameLayout fl_title;

    public TitleViewHolder(View itemView) {
        super(itemView);

        tv_title = itemView.findViewById(R.id.tv_title);
        fl_title = itemView.findViewById(R.id.fl_title);
    }
}

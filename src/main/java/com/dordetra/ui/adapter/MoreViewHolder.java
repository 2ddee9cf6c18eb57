/*
 * Holds a "more" row's clickable container and its label for BookStackAdapter to style and wire.
 */
package com.dordetra.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordetra.R;

public class MoreViewHolder extends RecyclerView.ViewHolder {

    TextView tv_more;
    View mView;

    public MoreViewHolder(View itemView) {
        super(itemView);
        mView = itemView.findViewById(R.id.ll_more);
        tv_more = itemView.findViewById(R.id.tv_more);
    }
}

/*
 * Wraps the banner PicturePager at the top of the list. setData asks it to load its banners and
 * runs on every bind.
 */
package com.dordetra.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordetra.R;
import com.dordetra.widget.PicturePager;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private PicturePager header_viewpage;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        header_viewpage = itemView.findViewById(R.id.id_header_viewpage);

    }

    public void setData(){
        header_viewpage.setBannersData();
    }
}

/*
 * Holds the views of one store grid book. The parent holder finds the title row's views, and this
 * class adds the cover image view, looked up once per row.
 */
package com.dordetra.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.dordetra.R;

/**
 * One book of the store home grid (item_book_store): the category row's holder (ll_book, tv_title,
 * tv_author_name) with the cover in iv_image.
 */
public class BookViewHolder extends BookSortViewHolder {

    ImageView iv_image;

    public BookViewHolder(View itemView) {
        super(itemView);
        iv_image = itemView.findViewById(R.id.iv_image);
    }
}

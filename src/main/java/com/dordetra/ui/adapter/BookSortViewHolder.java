/*
 * Holds a book row's cover, title, description, author and add-button views, looked up once so
 * BookSortAdapter can rebind them without searching again. BookSortAdapter sets the listeners and
 * visibility on these package-private fields.
 */
package com.dordetra.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetra.R;

public class BookSortViewHolder extends RecyclerView.ViewHolder {

    ImageView iv_book_image;
    TextView tv_title;
    TextView tv_detail;
    TextView tv_author_name;
    View mView;
    //添加书籍按钮
    ImageButton ib_addbook;

    public BookSortViewHolder(View itemView) {
        super(itemView);
        // The row tap listener goes on the ll_book container, not on the whole item view.
        mView = itemView.findViewById(R.id.ll_book);
        iv_book_image = (ImageView) itemView.findViewById(R.id.iv_book_image);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
        tv_author_name = (TextView) itemView.findViewById(R.id.tv_author_name);
        ib_addbook = (ImageButton) itemView.findViewById(R.id.ib_addbook);
    }
}

/*
 * Shows the end-of-book screen. initView picks a message from the book passed in the intent and
 * sets a Song typeface on both texts. Tapping tv_go_bookstore opens the store screen and closes
 * this one.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.util.TypefaceUtils;

public class ActivityBookEnd extends FrameActivity {


    @Bind(R.id.tv_go_bookstore)
    TextView tv_go_bookstore;


    @Bind(R.id.tv_text_desc)
    TextView tv_text_desc;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bookend);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        if (tv_text_desc!= null){
            Book book = (Book) getIntent().getSerializableExtra("book");
                if (book != null){
                    String type = book.attribute_book;
                    // Only the exact value serialize selects the serialize message; any other
                    // value, including null, selects the finish message. Without a book extra, the
                    // layout's own text stays.
                    if ("serialize".equals(type)){
                        tv_text_desc.setText(R.string.reading_end_serialize);
                    }else {
                        tv_text_desc.setText(R.string.reading_end_finish);
                    }
                }
            tv_text_desc.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        }
        if (tv_go_bookstore != null){
            tv_go_bookstore.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        }
    }

    @OnClick({R.id.tv_text_desc, R.id.tv_go_bookstore})
    public void OnItemClick(View view){
        switch (view.getId()){
            case R.id.tv_go_bookstore:
                Intent intent = new Intent(this, BookStoreActivity2.class);
                startActivity(intent);
                // Calling finish after startActivity removes this screen from the back stack, so
                // going back from the store does not return here.
                finish();
                break;
        }
    }

}

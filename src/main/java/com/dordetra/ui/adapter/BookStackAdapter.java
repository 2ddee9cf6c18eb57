/*
 * Builds a mixed store-front list in which a Book's item_type selects a banner header, a section
 * title, a book card or a "more" row. Section titles and "more" rows are derived from type_name by
 * fixed offsets from the type constants. Taps are reported to a statistics service and then
 * forwarded to the OnClick listener. Section book taps pass the tapped Book; title and "more" taps
 * pass null with a "more" type code. mContext is captured at holder creation and reused when
 * binding.
 */
package com.dordetra.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.TypefaceUtils;

import java.util.ArrayList;

public class BookStackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = "BookStackAdapter";

    /** 绘制首页最上方的ViewPager **/
    public static final int TYPE_ITEM_HEADER = -1;

    /** 最普通的一条书目 **/
    public static final int TYPE_ITEM_BOOK = 0;

    /** 标题，中文原创、外文翻译、最新上架 **/
    public static final int TYPE_ITEM_TITLE = 1;

    /** 最新书籍 - 更多 **/
    public static final int TYPE_ITEM_MORE_1 = 4;

    /** 中文原创 - 更多 **/
    public static final int TYPE_ITEM_MORE_2 = 5;

    /** 外文翻译 - 更多 **/
    public static final int TYPE_ITEM_MORE_3 = 6;

    /** 最新书籍 - 书架顶部栏  **/
    public static final int TYPE_ITEM_QINGQING = 7;

    /** 中文原创 - 书架顶部栏  **/
    public static final int TYPE_ITEM_ZHONGWEN = 8;

    /** 外文翻译 - 书架顶部栏  **/
    public static final int TYPE_ITEM_WAIWEN = 9;

    /**
     * The order must match the offsets used below. Index 0 belongs to TYPE_ITEM_TITLE,
     * TYPE_ITEM_MORE_1 and TYPE_ITEM_QINGQING, index 1 to the next of each, and index 2 to the
     * last.
     */
    private int[] type_name = {
            R.string.text_new_book,
            R.string.text_chinese_book,
            R.string.text_nonchinese_book
    };

    private OnClick mOnClickListener;
    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor and shared by reference through getmList.
     */
    private ArrayList<Book> mList = new ArrayList<>();

    public BookStackAdapter(ArrayList<Book> list){
        mList = list;
    }

    public interface OnClick{
        void onClickItem(View view, Book book, int type);
    }

    public void setOnClickListener(OnClick onClick){
        this.mOnClickListener = onClick;
    }

    public ArrayList<Book> getmList() {
        return mList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry picks its own row kind. Section titles use values just above TYPE_ITEM_TITLE.
        return mList.get(position).item_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Binding and every click handler below read this field, so it must be set before any
        // bind.
        mContext = viewGroup.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case TYPE_ITEM_HEADER:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.header_viewpager_layout, viewGroup, false));
                break;

            // Java matches every explicit case before falling to default, so its place in the
            // switch does not matter. Any other view type, such as 1, 2 or 3, gets the title
            // layout.
            default:
                viewHolder = new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_title, viewGroup, false));
                break;

            case TYPE_ITEM_MORE_1:
            case TYPE_ITEM_MORE_2:
            case TYPE_ITEM_MORE_3:
                viewHolder = new MoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_more, viewGroup, false));
                break;

            case TYPE_ITEM_BOOK:
                viewHolder = new BookViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book_store, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
        // Fetched once for all branches and captured as final by the click handlers.
        final Book book = mList.get(index);
        if(viewHolder instanceof HeaderViewHolder){
            ((HeaderViewHolder) viewHolder).setData();

        }else if (viewHolder instanceof BookViewHolder){
            ((BookViewHolder) viewHolder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnClickListener != null){
                        String type = "";
                        // book_ku_item names the section the book sits in. A value outside 7 to 9
                        // leaves the label as an empty string.
                        switch (book.book_ku_item){
                            case TYPE_ITEM_QINGQING:
                                type = mContext.getResources().getString(type_name[0]);
                                break;
                            case TYPE_ITEM_ZHONGWEN:
                                type = mContext.getResources().getString(type_name[1]);
                                break;
                            case TYPE_ITEM_WAIWEN:
                                type = mContext.getResources().getString(type_name[2]);
                                break;
                        }
                        StatServiceUtils.statBookStoreHomepage(
                                mContext, type, String.valueOf(index), book.id_book);
                        mOnClickListener.onClickItem(v, book, TYPE_ITEM_BOOK);
                    }
                }
            });

            ((BookViewHolder) viewHolder).tv_title.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
            ((BookViewHolder) viewHolder).tv_title.setText(book.name);

            ((BookViewHolder) viewHolder).tv_author_name.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            ((BookViewHolder) viewHolder).tv_author_name.setText(book.penname);

            Glide.with(mContext).load(book.image_book).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.ic_cover_default).error(R.drawable.ic_cover_default)
                    .centerCrop().into(((BookViewHolder) viewHolder).iv_image);

        }else if(viewHolder instanceof MoreViewHolder){
            ((MoreViewHolder) viewHolder).tv_more.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));

            ((MoreViewHolder) viewHolder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnClickListener != null){
                        String type = "";
                        // The "more" row's own item_type chooses both the statistics label and the
                        // type passed on.
                        switch (book.item_type){
                            case TYPE_ITEM_MORE_1:
                                type = mContext.getResources().getString(R.string.text_new_book);
                                break;
                            case TYPE_ITEM_MORE_2:
                                type = mContext.getResources().getString(R.string.text_chinese_book);
                                break;
                            case TYPE_ITEM_MORE_3:
                                type = mContext.getResources().getString(R.string.text_nonchinese_book);
                                break;
                        }
                        StatServiceUtils.statBookStoreMoreBook(mContext, type);
                        // No book goes with a "more" tap. The listener tells the section apart by
                        // type alone.
                        mOnClickListener.onClickItem(v, null, book.item_type);
                    }
                }
            });

        }else if(viewHolder instanceof TitleViewHolder){
            // Offset from TYPE_ITEM_TITLE. For example, item_type 2 gives index 1, the
            // Chinese-books label, and item_type 3 gives index 2.
            String title = mContext.getResources().getString(type_name[book.item_type - TYPE_ITEM_TITLE]);
            ((TitleViewHolder) viewHolder).tv_title.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
            ((TitleViewHolder) viewHolder).tv_title.setText(title);
            ((TitleViewHolder) viewHolder).fl_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnClickListener != null){
                        // Maps a title to its section's "more" code. For item_type 2 this gives 4
                        // + (2 - 1) = 5, which is TYPE_ITEM_MORE_2.
                        mOnClickListener.onClickItem(v, null, TYPE_ITEM_MORE_1 + (book.item_type - TYPE_ITEM_TITLE));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}

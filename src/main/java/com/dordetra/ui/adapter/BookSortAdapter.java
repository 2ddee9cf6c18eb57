/*
 * Shows a list of Book entries as RecyclerView rows with cover, title, description and pen name,
 * plus a button that adds or removes the book through BookDaoHelper. Each row's view type comes
 * from its Book's item_type, and only the book type is mapped to a layout here. Row taps and add
 * taps go to the registered OnClick listener with a type code. mContext is captured when a holder
 * is created and reused by binding and the click handlers.
 */
package com.dordetra.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.ToastUtils;
import com.dordetra.util.TypefaceUtils;

import java.util.ArrayList;

public class BookSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /** 绘制首页最上方的ViewPager **/
    public static final int TYPE_ITEM_HEADER = 1;

    /** 最普通的一条书目 **/
    public static final int TYPE_ITEM_BOOK = 0;

    /** 标题，中文原创、外文翻译、最新上架 **/
    public static final int TYPE_ITEM_TITLE = 3;

    /** 更多 **/
    public static final int TYPE_ITEM_MORE = 4;

    /** 加入书架 **/
    public static final int TYPE_ADD_BOOK = 5;

    /**
     * Optional; every callback site checks it for null and skips the call when unset.
     */
    private OnClick mOnClickListener;
    /**
     * Taken from the parent in onCreateViewHolder, so binding relies on a holder having been
     * created first. RecyclerView always creates a holder before it binds it.
     */
    private Context mContext;

    private ArrayList<Book> mList = new ArrayList<>();
    private BookDaoHelper mBookDaoHelper;

    /**
     * Keeps the caller's list by reference. Edits made through getmList show up after the adapter
     * is notified.
     */
    public BookSortAdapter(ArrayList<Book> list){
        mList = list;
        // Uses the application context, so the helper does not hold on to a screen's context.
        mBookDaoHelper = BookDaoHelper.getInstance(QuApplication.getQuApplication());
    }


    /**
     * type is TYPE_ITEM_BOOK for a row tap, or TYPE_ADD_BOOK after an insert attempt from the add
     * button.
     */
    public interface OnClick {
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
        // A Book with item_type 0 becomes a book row.
        return mList.get(position).item_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Refreshed on every holder creation, so later binds use the latest parent's context.
        mContext = viewGroup.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case TYPE_ITEM_BOOK:
                // attachToRoot is false because RecyclerView attaches the row itself.
                viewHolder = new BookSortViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_booksort, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if(viewHolder instanceof HeaderViewHolder){
            ((HeaderViewHolder) viewHolder).setData();
        }else if (viewHolder instanceof BookSortViewHolder){
            // Captured as final so both listeners act on this position's book. The listeners are
            // replaced on every bind, so a recycled holder never keeps a previous book.
            final Book book = mList.get(i);
            ((BookSortViewHolder) viewHolder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnClickListener != null){
                        mOnClickListener.onClickItem(v, book, BookSortAdapter.TYPE_ITEM_BOOK);
                    }
                }
            });
            ((BookSortViewHolder) viewHolder).ib_addbook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Works as a toggle. If the book is already stored it is deleted; if not,
                        // it is inserted and the button is hidden only when the insert reports
                        // success.
                        if(null != book){
                            // Recorded on every tap, before the toggle, whether the tap adds or
                            // removes the book.
                            StatServiceUtils.statBookListAddBook(mContext, book.id_book);
                            boolean exist = mBookDaoHelper.isBookSubed(book.id_book);
                            if(exist){//已经存在了，进行删除
                                mBookDaoHelper.deleteBook(book.id_book);
                                //删除结束后，显示添加按钮
                                v.setVisibility(View.VISIBLE);
                                ToastUtils.showToastNoRepeat(R.string.search_sub_remove_success);
                            }else{
                                // The listener is notified after any insert attempt, even when
                                // isAdded is false.
                                boolean isAdded = mBookDaoHelper.insertBook(book);
                                if(mOnClickListener != null){
                                    mOnClickListener.onClickItem(v, book, BookSortAdapter.TYPE_ADD_BOOK);
                                }
                                if (isAdded) {
                                    //添加结束后，隐藏添加按钮
                                    v.setVisibility(View.INVISIBLE);
                                    ToastUtils.showToastNoRepeat(R.string.search_sub_success);
                                }
                            }
                        }
                    }
            });
            ((BookSortViewHolder) viewHolder).tv_title.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
            ((BookSortViewHolder) viewHolder).tv_title.setText(book.name);

            ((BookSortViewHolder) viewHolder).tv_detail.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            ((BookSortViewHolder) viewHolder).tv_detail.setText(book.description);

            ((BookSortViewHolder) viewHolder).tv_author_name.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            ((BookSortViewHolder) viewHolder).tv_author_name.setText(book.penname);
            Glide.with(mContext).load(book.image_book).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    placeholder(R.drawable.ic_cover_default).
                    error(R.drawable.ic_cover_default).
                    centerCrop().
                    into(((BookSortViewHolder) viewHolder).iv_book_image);
            // Re-read from the database on every bind so a recycled row shows the current state.
            // INVISIBLE keeps the button's space in the layout.
            boolean exist = mBookDaoHelper.isBookSubed(book.id_book);
            if(exist){
                ((BookSortViewHolder) viewHolder).ib_addbook.setVisibility(View.INVISIBLE);
            }else{
                ((BookSortViewHolder) viewHolder).ib_addbook.setVisibility(View.VISIBLE);
            }
        }else if(viewHolder instanceof MoreViewHolder){
            ((MoreViewHolder) viewHolder).mView.setOnClickListener(new View.OnClickListener() {
                // Left empty.
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}

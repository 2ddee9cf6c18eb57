/*
 * Drives the bookshelf RecyclerView. Each Book's book_type selects either a book cell (0) or an
 * add-book cell (10), and one shared delete flag switches every cell into selection mode. In
 * normal mode a tap goes to the OnClick listener, and a long press makes checkedBooks hold only
 * that book and then notifies the OnLongClickListener. In delete mode a tap toggles the book in
 * checkedBooks and changes its check icon. Binding also loads the cover with Glide, chooses a
 * finished or new tag, and fills in the chapter progress text. When a DownloadService is set,
 * binding also fills the download progress bar.
 */
package com.dordetra.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookTask;
import com.dordetra.service.DownloadService;
import com.dordetra.util.QGLog;
import com.dordetra.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 书架
 */
public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BookListAdapter";


    /**
     * Only tag[1], "finish", is compared with attribute_book, to show the finished tag.
     */
    private static final String[] tag = new String[]{"serialize", "finish"};
    private Context mContext;
    private List<Book> mList = new ArrayList<>();
    private OnLongClickListener mOnLongClickListener;
    private OnClick mOnClickListener;
    /**
     * Books picked for deletion. The list is kept across binds so recycled cells restore their
     * icon, and getCheckedBooks hands it out by reference.
     */
    private ArrayList<Book> checkedBooks = new ArrayList<>();
    private boolean delete = false;
    private DownloadService downloadService;
    private ArrayMap updateBooks;
    private ArrayMap downloadBooks;

    public BookListAdapter(Context context) {
        mContext = context;
    }

    public BookListAdapter(Context context, List<Book> list) {
        mContext = context;
        // The list is kept by reference, so the caller's later changes appear only after a notify
        // call.
        mList = list;
    }

    /**
     * 单击事件
     */
    public void setOnClickListener(OnClick l) {
        mOnClickListener = l;
    }

    /**
     * 长按事件
     */
    public void setOnLongClickListener(OnLongClickListener l) {
        mOnLongClickListener = l;
    }

    public ArrayList<Book> getCheckedBooks() {
        return checkedBooks;
    }

    public void update(List<Book> list) {
        mList = list;
        notifyDataSetChanged();
    }


    /**
     * Removes the book without notifying, so the caller has to trigger a refresh itself.
     */
    public void removeItem(Book book) {
        mList.remove(book);
    }

    public void removeData(Book book) {
        // The index is taken before removal so notifyItemRemoved gets the book's current position;
        // a book at index 3 notifies 3 and is then removed.
        if (mList.contains(book)) {
            notifyItemRemoved(mList.indexOf(book));
            mList.remove(book);
        }
    }

    public void removeDataList(List<Book> books) {
    }

    public void setUpdateBooks(ArrayMap books) {
        updateBooks = books;
    }

    public void setDownloadBooks(ArrayMap books) {
        downloadBooks = books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // Types 0 and 10 map to the book and empty layouts; getItemViewType supplies each Book's
        // book_type as the type.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_shelf, parent, false);
                viewHolder = new BookViewHolder(view);
                break;
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_empty, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Book book = mList.get(position);
        if (book != null) {
            if (holder instanceof BookViewHolder) {
                // Outside delete mode the bar is INVISIBLE, so it hides but keeps its space in the
                // layout.
                if (delete) {
                    ((BookViewHolder) holder).pb_book_download.setVisibility(View.VISIBLE);
                } else {
                    ((BookViewHolder) holder).pb_book_download.setVisibility(View.INVISIBLE);
                }

                ((BookViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QGLog.i("m44", "\u4e66\u67b6\u70b9\u51fb");
                        // Without an OnClick listener a tap does nothing, and in delete mode the
                        // selection does not toggle either.
                        if (mOnClickListener != null) {
                            // In delete mode a tap flips the book in checkedBooks and changes its
                            // icon and selected state before the listener is told.
                            if (delete) {
                                if (checkedBooks.contains(book)) {
                                    checkedBooks.remove(book);
                                    ((BookViewHolder) holder).iv_deleted.setImageResource(R.drawable.ic_delete_unselected);

                                    ((BookViewHolder) holder).mView.setSelected(false);

                                } else {
                                    ((BookViewHolder) holder).iv_deleted.setImageResource(R.drawable.ic_delete_seleted);
                                    checkedBooks.add(book);

                                    ((BookViewHolder) holder).mView.setSelected(true);
                                }
                            }
                            mOnClickListener.onClickItem(v, book, delete);
                        }
                    }
                });

                ((BookViewHolder) holder).mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // In delete mode a long press is consumed and changes nothing.
                        if (delete) {
                            return true;
                        }
                        // A long press starts the selection over, so checkedBooks holds exactly
                        // this book when the listener runs; with no listener the list stays empty
                        // and false is returned.
                        checkedBooks.clear();
                        if (mOnLongClickListener != null) {
                            checkedBooks.add(book);
                            ((BookViewHolder) holder).mView.setSelected(true);
                            mOnLongClickListener.onLongClickItem(view);
                            return true;
                        }
                        return false;
                    }
                });


                // The icon is reset on every bind because holders are recycled. In delete mode,
                // checked books show the selected icon and unchecked books the unselected one.
                // Outside delete mode the icon is GONE.
                if (checkedBooks.contains(book) && delete) {
                    ((BookViewHolder) holder).iv_deleted.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).iv_deleted.setImageResource(R.drawable.ic_delete_seleted);

                } else {
                    ((BookViewHolder) holder).iv_deleted.setVisibility(delete ? View.VISIBLE : View.GONE);
                    if (delete) {
                        ((BookViewHolder) holder).iv_deleted.setImageResource(R.drawable.ic_delete_unselected);
                    }
                }

                ((BookViewHolder) holder).tv_title.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
                ((BookViewHolder) holder).tv_title.setText(book.name);
                ((BookViewHolder) holder).tv_chapter.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));

                // The cover URL also serves as the cache signature. The memory cache is skipped
                // and only the transformed result is stored on disk. The default cover shows while
                // loading and on error.
                Glide.with(mContext)
                        .load(book.image_book)
                        .signature(new StringSignature(book.image_book))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.ic_cover_default)
                        .error(R.drawable.ic_cover_default)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(((BookViewHolder) holder).iv_image);

                // A finished book gets the finished tag even if it has updates; otherwise
                // update_status 1 shows the new tag.
                if (!TextUtils.isEmpty(book.attribute_book) && (book.attribute_book.equals(tag[1]))) {
                    ((BookViewHolder) holder).iv_tag.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).iv_tag.setImageResource(R.drawable.end_bookrack_finish_new);
                } else if (book.update_status == 1) {
                    ((BookViewHolder) holder).iv_tag.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).iv_tag.setImageResource(R.drawable.new_bookrack_new_new);
                } else {
                    ((BookViewHolder) holder).iv_tag.setVisibility(View.GONE);
                }

                // sequence counts from zero, so it is shown plus one: sequence 4 with last serial
                // 120 shows 5 and 120 in the text_chapter_state format.
                int read = book.sequence + 1;

                ((BookViewHolder) holder).tv_chapter.setText(Html.fromHtml(mContext.getString(R.string.text_chapter_state, read, book.id_last_chapter_serial_number)));


                if (downloadService != null) {
                    BookTask task = downloadService.getDownBookTask(book.id_book);
                    if (task != null) {
                        // An endSequence of 0 means the book's last chapter serial number is used
                        // as the total.
                        int chapterTotal = task.endSequence == 0 ? task.book.id_last_chapter_serial_number : task.endSequence;
                        int progress = 0;
                        try {
                            // Integer percent: startSequence 30 of 120 gives 3000 / 120 = 25. A
                            // zero total throws ArithmeticException, which is caught and leaves
                            // the progress at 0.
                            progress = task.startSequence * 100 / chapterTotal;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((BookViewHolder) holder).pb_book_download.setProgress(progress);
                    }
                }
            } else if (holder instanceof EmptyViewHolder) {

                ((EmptyViewHolder) holder).ll_book_empty.setVisibility(delete ? View.GONE : View.VISIBLE);

                ((EmptyViewHolder) holder).tv_add_book.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
                ((EmptyViewHolder) holder).ll_book_empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!delete && mOnClickListener != null) {
                            // The empty cell reports its click with a null book, which is how
                            // listeners tell it apart from a book cell.
                            mOnClickListener.onClickItem(v, null, false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // book_type also serves as the view type, so it selects which holder onCreateViewHolder
        // builds.
        return mList.get(position).book_type;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void updateDeleteState(boolean delete) {
        updateDeleteState(delete, true);
    }

    /**
     * Both values of isState lead to a full refresh, so every cell binds again with the new mode.
     */
    public void updateDeleteState(boolean delete, boolean isState) {
        this.delete = delete;
        if (isState) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_image, iv_deleted, iv_tag;
        TextView tv_title, tv_chapter;
        ProgressBar pb_book_download;
        View mView;

        public BookViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.ll_book);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_chapter = itemView.findViewById(R.id.tv_chapter);
            iv_deleted = itemView.findViewById(R.id.iv_deleted);
            iv_tag = itemView.findViewById(R.id.iv_tag);
            pb_book_download = itemView.findViewById(R.id.pb_book_download);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        View ll_book_empty;
        TextView tv_add_book;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ll_book_empty = itemView.findViewById(R.id.ll_book_empty);
            tv_add_book = itemView.findViewById(R.id.tv_add_book);
        }
    }

    public interface OnClick {
        void onClickItem(View view, Book book, boolean delete);
    }

    public interface OnLongClickListener {

        void onLongClickItem(View v);
    }

    /**
     * Returns the application-wide DownloadService, not the field set through setDownloadService.
     */
    public DownloadService getDownloadServcie() {
        return QuApplication.getDownloadService();
    }

    /**
     * 书籍下载状态
     */
    public enum DownloadState {
        /**
         * 未下载
         */
        NOSTART("NOSTART"),
        /**
         * 正在下载
         */
        DOWNLOADING("DOWNLOADING"),
        /**
         * 等待下载
         */
        WAITTING("WAITTING"),
        /**
         * 暂停下载
         */
        PAUSEED("PAUSEED"),

        /**
         * 需要刷新
         */
        REFRESH("REFRESH"),
        /**
         * 完整下载
         */
        FINISH("FINISH"),
        /**
         * 禁止下载
         */
        LOCKED("LOCKED");

        /**
         * Each tag string equals the constant's own name.
         */
        private String tag;

        DownloadState(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * Until a service is set, onBindViewHolder skips the download progress step.
     */
    public void setDownloadService(DownloadService downloadService) {
        this.downloadService = downloadService;
    }
}

/*
 * Feeds a bookmark list to a drawer ListView, showing each bookmark's chapter name, a shortened
 * excerpt and its insert time. Rows are recycled through a ViewCache stored in each row's tag. The
 * cache finds child views lazily and sets their typeface once. Each row's delete icon carries its
 * current bookmark as a tag. Tapping the icon deletes that bookmark from the database, removes it
 * from the list shared with the caller and refreshes the list. The constructor also reads the
 * book's chapter count from BookChapterDao.
 */
package com.dordetra.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetra.R;
import com.dordetra.bean.Bookmark;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.util.TypefaceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 书签抽屉页adapter
 *
 */
public class AdpBookmarkList extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * This is the caller's own list, cast and not copied, so deletions made here also change the
     * caller's list.
     */
    public ArrayList<Bookmark> bookmarkList;
    /**
     * Formats insert times as the date, two spaces, then hours and minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    private String already_cached;
    /**
     * The chapter count of the given book, read once when the adapter is constructed.
     */
    private int chapter_count;

    private Resources resources;

    public AdpBookmarkList(Context context, List<Bookmark> list, String book_id) {
        mContext = context;
        resources=context.getResources();
        mLayoutInflater = LayoutInflater.from(context);
        already_cached = resources.getString(R.string.already_cached);
        // The list passed in must really be an ArrayList, or this cast throws ClassCastException.
        bookmarkList= (ArrayList<Bookmark>) list;
        BookChapterDao bookChapterDao=new BookChapterDao(context,book_id);
        chapter_count= bookChapterDao.getCount();
    }

    @Override
    public int getCount() {
        return bookmarkList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_bookmark, parent, false);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
            // The listener is attached only when a row is inflated; the bookmark it acts on comes
            // from the tag refreshed on every bind.
            viewCache.getImageViewDelete().setOnClickListener(deleteListener);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }

        Bookmark bookmark = bookmarkList.get(position);
        if (bookmark != null) {
            // The tag is reset on every bind so that a recycled row's delete icon points at its
            // current bookmark.
            viewCache.getImageViewDelete().setTag(R.id.tag_first, bookmark);
            // For chapters A, A, B the name shows on rows 0 and 2 and is hidden on row 1; an empty
            // name is replaced by a fixed placeholder text.
            if(position>0) {
                // consecutive bookmarks of the same chapter show the chapter name only once
                if (TextUtils.equals(bookmarkList.get(position - 1).chapter_name, bookmark.chapter_name)){
                    viewCache.getChapterName().setVisibility(View.GONE);
                }else{
                    // VISIBLE has to be set again here because a recycled row may have had its
                    // name hidden.
                    viewCache.getChapterName().setVisibility(View.VISIBLE);
                    viewCache.getChapterName().setText(TextUtils.isEmpty(bookmark.chapter_name)?"\u672a\u77e5":bookmark.chapter_name);
                }

            }else{
                viewCache.getChapterName().setVisibility(View.VISIBLE);
                viewCache.getChapterName().setText(TextUtils.isEmpty(bookmark.chapter_name)?"\u672a\u77e5":bookmark.chapter_name);
            }

            viewCache.getdesc().setText(handleBookmarkData(bookmark.chapter_content));
            viewCache.getTime().setText(dateFormat.format(bookmark.insert_time));
        }
        return convertView;
    }

    /**
     * Removes the tapped icon's bookmark from the database and from the list.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the bookmark that getView last stored on this icon.
            Bookmark bookmark = (Bookmark) v.getTag(R.id.tag_first);
            BookDaoHelper.getInstance(mContext).deleteBookMark(bookmark.book_id, bookmark.sequence, bookmark.offset, 0);
            // ArrayList.remove(Object) drops the first element equal to this bookmark, and the
            // notify call then redraws the rows.
            bookmarkList.remove(bookmark);
            notifyDataSetChanged();
        }
    };

    /**
     * Cuts a single trailing ASCII comma, period or exclamation mark, or one of three escaped
     * counterparts, and then appends a fixed two-character suffix; "abc," becomes "abc" plus the
     * suffix, and null content throws NullPointerException.
     */
    private String handleBookmarkData(String content){
        if(content.endsWith(",")||content.endsWith("\uff0c")||content.endsWith(".")||content.endsWith("\u3002")||content.endsWith("!")||content.endsWith("\uff01")){
            content=content.substring(0,content.length()-1);
        }
        content=content+"\u2026\u2026";
        return content;
    }



    /**
     * Holds one row's root view and looks up each child only on its first request, applying the
     * typeface at that moment so later binds skip findViewById.
     */
    class ViewCache {
        private View baseView;
        private TextView tv_text_name;
        private TextView tv_text_desc;
        private TextView tv_text_time;
        private ImageView iv_delete;
        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getChapterName() {
            if(tv_text_name==null){
                tv_text_name= baseView.findViewById(R.id.tv_text_name);
                tv_text_name.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            }
            return tv_text_name;
        }

        public TextView getdesc() {
            if(tv_text_desc==null){
                tv_text_desc= baseView.findViewById(R.id.tv_text_desc);
                tv_text_desc.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            }
            return tv_text_desc;
        }


        public TextView getTime() {
            if(tv_text_time==null){
                tv_text_time= baseView.findViewById(R.id.tv_text_time);
                tv_text_time.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            }
            return tv_text_time;
        }


        public ImageView getImageViewDelete() {
            if (iv_delete == null) {
                iv_delete = baseView.findViewById(R.id.iv_delete);
            }
            return iv_delete;
        }
    }

}

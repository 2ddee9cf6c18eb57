/*
 * Shows one book's cover page: a Book from the "book" argument fills the name, author,
 * description, tags, status and cover image, and up to chaptersCount chapter rows are listed in
 * layout_chapter_name. Chapters come from the local BookChapterDao first; when none are stored
 * they are requested through DataServiceNew. Both paths end in MyHandler, then setCatalogData,
 * then initChapterData and BookChapterViewHelper. A chapter row opens ReadingActivity at that
 * chapter's sequence, and both catalog labels open the catalog screen.
 */
package com.dordetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookChapterDao;
import com.dordetra.http.DataServiceNew;
import com.dordetra.ui.activity.CoverPageActivity2;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.util.ActivitySkipUtil;
import com.dordetra.util.BookHelper;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.ToastUtils;
import com.dordetra.util.TypefaceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentBookCover extends Fragment {

    private static String TAG = FragmentBookCover.class.getSimpleName();

    /**
     * Key under which newInstance stores the position argument.
     */
    private static final String ARG_POSITION = "position";
    @Bind(R.id.tv_tag)
    TextView tv_tag;
    @Bind(R.id.tv_book_status)
    TextView tv_book_status;
    @Bind(R.id.tv_detail)
    TextView tv_detail;
    @Bind(R.id.tv_book_name)
    TextView tv_book_name;
    @Bind(R.id.tv_author_name)
    TextView tv_author_name;
    @Bind(R.id.tv_more_chapter)
    TextView tv_more_chapter;
    @Bind(R.id.tv_chapter)
    TextView tv_chapter;
    @Bind(R.id.layout_chapter_name)
    ViewGroup layout_chapter_name;
    @Bind(R.id.iv_image)
    ImageView iv_image;

    /**
     * The what codes MyHandler switches on; DataServiceNew receives the catalog and error codes to
     * use in its replies.
     */
    protected static final int MESSAGE_FETCH_CATALOG = 0;
    protected static final int MESSAGE_FETCH_BOOKMARK = 1;
    protected static final int MESSAGE_FETCH_ERROR = 2;

    private WeakReference<Activity> weakReference;
    private BookChapterDao chapterDao;
    /**
     * Upper bound on chapter rows shown; it is static, so all instances share it.
     */
    private static int chaptersCount = 6;
    /**
     * Replaced by the DAO query or by a handler message's payload, so it can become null.
     */
    private ArrayList<Chapter> chapterList = new ArrayList<>();
    private Book mBook;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so replies are
     * handled on that thread.
     */
    private final MyHandler myHandler = new MyHandler();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof Activity) {
            weakReference = new WeakReference<>((Activity) context);
        }
    }


    public static FragmentBookCover newInstance(int position) {
        FragmentBookCover fragment = new FragmentBookCover();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "book" entry leaves mBook null; initView then leaves the bound views as
        // inflated and initData loads nothing.
        mBook = (Book) getArguments().getSerializable("book");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_cover, container, false);
        // Binding must come first because initView writes to the bound fields.
        ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    private void initData() {
        Activity activity = weakReference.get();
        // Chapters load only under CoverPageActivity2 and with a book. Otherwise chapterDao stays
        // null and the chapter rows are left as inflated.
        if (activity instanceof CoverPageActivity2 && mBook != null) {
            chapterDao = new BookChapterDao(activity, mBook.id_book);
            getChapterData();
        }
    }

    private void initChapterData() {
        // Re-reads at most chaptersCount chapters from the DAO, replacing the list setCatalogData
        // stored, then fills one row per chapter.
        chapterList = chapterDao.queryBookChapter(chaptersCount);
        BookChapterViewHelper bookChapterViewHelper = new BookChapterViewHelper(layout_chapter_name, chapterList);
        bookChapterViewHelper.setUpView();
    }

    private void initView() {
        tv_more_chapter.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));

        if (mBook != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(TextUtils.isEmpty(mBook.description) ? "" : mBook.description);

            tv_detail.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_detail.setText(builder.toString());

            tv_book_name.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            tv_book_name.setText(mBook.name);

            tv_author_name.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_author_name.setText(mBook.penname);

            // The cover bypasses Glide's memory cache and caches only the transformed result on
            // disk; the default cover is shown while loading and on error.
            Glide.with(this).load(mBook.image_book).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.ic_cover_default).error(R.drawable.ic_cover_default).into(iv_image);
            builder.setLength(0);
            // For example, category "A", style "B" and ending "C" produce "#  A  B  C".
            builder.append("#").append("  " + mBook.category).append("  " + mBook.style).append("  " + mBook.ending);
            tv_tag.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_tag.setText(builder.toString());

            // Any value other than "serialize" selects the second label, and the word count with
            // its suffix follows either label.
            String status = mBook.attribute_book.equals("serialize") ? "连载中 " : "完结 ";
            tv_book_status.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_book_status.setText(status + mBook.word_count + "字");

            tv_chapter.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
        }


    }

    /**
     * Both ids open the same catalog screen for mBook.
     */
    @OnClick({R.id.tv_chapter, R.id.tv_more_chapter})
    public void onClick(View v) {
        switch (v.getId()) {
            // 目录
            case R.id.tv_chapter:
                ActivitySkipUtil.startCatalogActivity(getActivity(), mBook);
                break;
            // 目录更多
            case R.id.tv_more_chapter:
                ActivitySkipUtil.startCatalogActivity(getActivity(), mBook);
                break;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_FETCH_CATALOG:
                    setCatalogData(msg);
                    break;

                case MESSAGE_FETCH_ERROR:
                    dataError();
                    break;
            }
        }
    }

    private void dataError() {
    }


    /**
     * A message without obj, as posted by getChapterData when local chapters exist, keeps the list
     * read from the DAO.
     */
    private void setCatalogData(Message msg) {
        if (msg != null) {
            if (msg.obj != null) {
                chapterList = (ArrayList<Chapter>) msg.obj;
            }
        }
        if (chapterList == null) {
            ToastUtils.showToastNoRepeat(getString(R.string.failed_get_data));
        } else {
            // The full chapter count is stored globally; for example, 120 stored chapters set it
            // to 120 even though at most chaptersCount rows are shown.
            Constants.current_book_last_sort = chapterList.size();
            initChapterData();
        }


    }


    /**
     * Reads every stored chapter first; an empty or null result starts a network request whose
     * reply arrives as MESSAGE_FETCH_CATALOG or MESSAGE_FETCH_ERROR.
     */
    private void getChapterData() {
        if (mBook != null) {
            if (weakReference.get() != null) {
                chapterList = chapterDao.queryBookChapter();
                if (chapterList == null || chapterList.size() == 0) {
                    DataServiceNew.getChapterList(weakReference.get(), mBook.id_book, 1, 2147483646, myHandler, MESSAGE_FETCH_CATALOG, MESSAGE_FETCH_ERROR);

                } else {
                    if (myHandler != null) {
                        // Posting an empty catalog message lets the local path finish in
                        // setCatalogData on the handler's thread, as the network path does.
                        myHandler.obtainMessage(MESSAGE_FETCH_CATALOG).sendToTarget();
                    }
                }
            }
        }
    }


    @NonNull
    private FrameLayout getFrameLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        // Converts 8dp to pixels for the current density; at density 2.0 this gives 16.
        final int MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        TextView v = new TextView(getActivity());
        // The params instance is the one already set on the frame, so these margins apply to both
        // the frame and the text view.
        params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.background_card);

        fl.addView(v);
        return fl;
    }

    /**
     * Fills the existing child rows of a container with chapter names and click handlers; it
     * creates no views.
     */
    class BookChapterViewHelper {

        public ViewGroup page;
        public Intent intent = new Intent();
        public Bundle bundle = new Bundle();
        public List<Chapter> chapterList;

        public BookChapterViewHelper(View root, List<Chapter> list) {
            this.page = (ViewGroup) root;
            this.chapterList = list;
        }

        /**
         * Row i is the container's i-th child, so the container needs at least min(size,
         * chaptersCount) children. With 10 chapters and a count of 6, rows 0 to 5 are filled; with
         * 3 chapters, rows 3 to 5 are left untouched.
         */
        public void setUpView() {
            if (chapterList != null) {
                int size = chapterList.size();
                size = Math.min(size, chaptersCount);

                for (int i = 0; i < size; i++) {
                    setItem(chapterList.get(i), (ViewGroup) page.getChildAt(i), i);
                }
            }
        }


        private void setItem(Chapter item, ViewGroup viewGroup, int i) {
            TextView tv_chapter = viewGroup.findViewById(R.id.tv_chapter);
            tv_chapter.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_chapter.setText(TextUtils.isEmpty(item.name) ? "未知" : item.name);
            // The tag carries the chapter to the click handler, which reads it back from the
            // clicked view.
            viewGroup.setTag(item);
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chapter chapter = (Chapter) v.getTag();
                    // Opens the reader when the chapter is stored locally or
                    // NetworkUtils.NETWORK_TYPE differs from -1; otherwise it shows the no-network
                    // toast.
                    if (BookHelper.isChapterExist(chapter.sequence, chapter.id_book) || NetworkUtils.NETWORK_TYPE != -1) {
                        // The intent and bundle are shared by every row of this helper, so each
                        // click overwrites sequence and book before starting.
                        bundle.putInt("sequence", chapter.sequence);
                        bundle.putSerializable("book", mBook);
                        intent.putExtras(bundle);
                        // No activity is started once the weakly held activity has been collected.
                        if (weakReference.get() != null) {
                            intent.setClass(weakReference.get(), ReadingActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToastNoRepeat(getString(R.string.network_none));
                    }
                }
            });
            viewGroup.setVisibility(View.VISIBLE);
        }

        /**
         * String overload: the row shows the text and toasts the same text when clicked.
         */
        private void setItem(String item, ViewGroup viewGroup, int i) {
            TextView tv_chapter = viewGroup.findViewById(R.id.tv_chapter);
            tv_chapter.setText(item);
            viewGroup.setTag(item);
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToastNoRepeat((String) v.getTag());
                }
            });
            viewGroup.setVisibility(View.VISIBLE);
        }

        public View getView() {
            return page;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        QGLog.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        QGLog.e(TAG, "onPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QGLog.e(TAG, "onDestroy");
    }
}

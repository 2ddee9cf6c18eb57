/*
 * Shows a book's chapter list and its bookmarks as two tabs and opens, or hands back, the reading
 * position the user picks. onCreate binds the views and, only when the intent carries extras,
 * wires the listeners, reads the book and starting sequence, loads chapters from the local store
 * or asks DataServiceNew to fetch them, and queues a bookmark load. Results arrive as messages on
 * MyHandler, which calls setCatalogData, setBookMark or dataError on the thread that created the
 * activity. chapterList and mBookmarkList are the same lists the two adapters display. A strip of
 * ten index buttons jumps to each tenth of the chapter list and is re-highlighted as the list
 * scrolls.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.Bookmark;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.DataServiceNew;
import com.dordetra.ui.adapter.AdpBookmarkList;
import com.dordetra.ui.adapter.AdpCatalogList;
import com.dordetra.util.BookHelper;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.TypefaceUtils;
import com.dordetra.widget.LoadingPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The activity is its own item-click, scroll and tab listener; with 20 or more chapters, setIndex
 * replaces its scroll listener on the catalog list.
 */
public class ActivityCatalogBookMark extends SwipeBackActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Message codes routed by MyHandler's switch; the four values 0 to 3 are distinct, so each
     * reaches exactly one case.
     */
    private static final int DELAY_OVERLAY = 3;

    protected static final int MESSAGE_FETCH_CATALOG = 0;
    protected static final int MESSAGE_FETCH_BOOKMARK = 1;
    protected static final int MESSAGE_FETCH_ERROR = 2;
    /**
     * These package-private fields are assigned by the generated binder during ButterKnife.bind in
     * onCreate and nulled again by its unbind.
     */
    @Bind(R.id.iv_nav1)
    RelativeLayout iv_nav1;
    @Bind(R.id.iv_nav5)
    RelativeLayout iv_nav5;
    @Bind(R.id.iv_nav6)
    RelativeLayout iv_nav6;
    @Bind(R.id.iv_nav7)
    RelativeLayout iv_nav7;
    @Bind(R.id.iv_nav8)
    RelativeLayout iv_nav8;
    @Bind(R.id.iv_nav9)
    RelativeLayout iv_nav9;
    @Bind(R.id.iv_nav10)
    RelativeLayout iv_nav10;
    @Bind(R.id.iv_nav2)
    RelativeLayout iv_nav2;
    @Bind(R.id.iv_nav3)
    RelativeLayout iv_nav3;
    @Bind(R.id.iv_nav4)
    RelativeLayout iv_nav4;
    @Bind(R.id.image_catalog1)
    ImageView image_catalog1;
    @Bind(R.id.image_catalog2)
    ImageView image_catalog2;
    @Bind(R.id.image_catalog3)
    ImageView image_catalog3;
    @Bind(R.id.image_catalog5)
    ImageView image_catalog5;
    @Bind(R.id.image_catalog4)
    ImageView image_catalog4;
    @Bind(R.id.image_catalog6)
    ImageView image_catalog6;
    @Bind(R.id.image_catalog7)
    ImageView image_catalog7;
    @Bind(R.id.image_catalog8)
    ImageView image_catalog8;
    @Bind(R.id.image_catalog10)
    ImageView image_catalog10;
    @Bind(R.id.image_catalog9)
    ImageView image_catalog9;
    @Bind(R.id.ll_index)
    LinearLayout ll_index;
    @Bind(R.id.rl_empty_layout)
    RelativeLayout rl_empty_layout;
    @Bind(R.id.lv_catalog)
    ListView lv_catalog;
    @Bind(R.id.ll_book_mark)
    LinearLayout ll_book_mark;
    @Bind(R.id.lv_bookmark)
    ListView lv_bookmark;
    @Bind(R.id.rg_title_layout)
    RadioGroup rg_title_layout;
    @Bind(R.id.rb_chapter)
    RadioButton rb_chapter;
    @Bind(R.id.rb_bookmark)
    RadioButton rb_bookmark;
    @Bind(R.id.tv_bookmark_tip)
    TextView tv_bookmark_tip;
    @Bind(R.id.tv_bookmark_tip2)
    TextView tv_bookmark_tip2;
    /**
     * The intent extras kept from onCreate; initData reads the book, sequence and flags from it.
     */
    private Bundle bundle;

    /**
     * Shared with the adapters: setCatalogData may swap in a new list and passes it on with
     * setList, while setBookMark refills the bookmark list in place.
     */
    private ArrayList<Chapter> chapterList = new ArrayList<Chapter>();
    private ArrayList<Bookmark> mBookmarkList = new ArrayList<Bookmark>();

    private AdpCatalogList mCatalogAdapter;
    private AdpBookmarkList mBookmarkAdapter;
    private BookDaoHelper mBookDaoHelper;
    /**
     * When set, the catalog opens at chapterList.size() instead of at sequence.
     */
    private boolean is_last_chapter;
    /**
     * Decides whether picking an entry starts ReadingActivity or returns a result; the default is
     * to start it.
     */
    private boolean fromCover;

    private Book book;

    /**
     * Created in getChapterData and null until then, which is why dataError and setCatalogData
     * check it.
     */
    private LoadingPage loadingPage;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; messages
     * sent during onCreate are handled only after onCreate returns, when the adapters already
     * exist.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * The list shown by the current tab; showNullBookMarkNoteLayout compares against it.
     */
    private View currentView;
    /**
     * The ten index images in button order, so entry i here is the one setSelect(i) highlights.
     */
    private List<ImageView> catalogList;
    /**
     * Segment last highlighted by the scroll listener, so backgrounds are redrawn only when the
     * segment changes.
     */
    private int currentIndex = 0;
    /**
     * Starting chapter sequence, never negative after initData.
     */
    private int sequence;

    /**
     * Holds the activity only weakly, so queued messages don't keep a finished activity in memory;
     * once it has been collected, incoming messages are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<ActivityCatalogBookMark> activityWeakReference;

        MyHandler(ActivityCatalogBookMark activity) {
            super();
            this.activityWeakReference = new WeakReference<ActivityCatalogBookMark>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityCatalogBookMark cataloguesActivity = activityWeakReference.get();
            if (cataloguesActivity != null) {
                // Codes other than the four listed fall to default and are ignored.
                switch (msg.what) {
                    case MESSAGE_FETCH_CATALOG:
                        cataloguesActivity.setCatalogData(msg);
                        break;
                    case MESSAGE_FETCH_BOOKMARK:
                        cataloguesActivity.setBookMark();
                        break;
                    case MESSAGE_FETCH_ERROR:
                        cataloguesActivity.dataError();
                        break;
                    case DELAY_OVERLAY:
                        cataloguesActivity.delayOverLay();
                        break;
                    default:

                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_catalog_bookmark);
        // Must follow setContentView, because the binder looks up the ids in the inflated layout.
        ButterKnife.bind(this);
        ll_book_mark.setBackgroundResource(R.drawable.bookmark_cover);
        // The order of these adds fixes which image each index button highlights.
        catalogList = new LinkedList<ImageView>();
        catalogList.add(image_catalog1);
        catalogList.add(image_catalog2);
        catalogList.add(image_catalog3);
        catalogList.add(image_catalog4);
        catalogList.add(image_catalog5);
        catalogList.add(image_catalog6);
        catalogList.add(image_catalog7);
        catalogList.add(image_catalog8);
        catalogList.add(image_catalog9);
        catalogList.add(image_catalog10);

        bundle = getIntent().getExtras();
        // Without extras nothing is wired or loaded, and the screen keeps its bound but empty
        // views.
        if (bundle != null) {
            // Listeners first, then data, which queues messages, then adapters; because the
            // messages are handled later, setCatalogData and setBookMark find the adapters in
            // place.
            initView();
            initData();
            initCatalogAndBookmark();
        }
    }

    /**
     * Swipe-back hooks from SwipeBackActivity: slideLeftClose replaces the cover drawable behind
     * the bookmark area with plain white, and restoreBg puts the drawable back.
     */
    @Override
    protected void slideLeftClose() {
        QGLog.d("tatata", "关闭窗口");
        ll_book_mark.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void restoreBg() {
        ll_book_mark.setBackgroundResource(R.drawable.bookmark_cover);
    }

    private void initData() {
        // getInt returns 0 for a missing key, and Math.max turns any negative value into 0, so -3
        // becomes 0.
        sequence = Math.max(bundle.getInt("sequence"), 0);
        is_last_chapter = bundle.getBoolean("is_last_chapter", false);
        fromCover = bundle.getBoolean("fromCover", true);
        // If the extras hold no book this is null, and getChapterData then loads nothing.
        book = (Book) bundle.getSerializable("book");
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(this);
        }
        // When chapters come from the local store, the catalog message is queued before the
        // bookmark message, so MyHandler handles them in that order.
        getChapterData();
        //书签
        loadBookMark();

    }

    private void initView() {
        // Both lists share onItemClick, which checks the parent to tell them apart.
        lv_catalog.setOnItemClickListener(this);
        lv_catalog.setOnScrollListener(this);
        lv_bookmark.setOnItemClickListener(this);
        rg_title_layout.setOnCheckedChangeListener(this);
        // The listener is attached first, so when this check changes the selection
        // onCheckedChanged runs and sets currentView.
        rg_title_layout.check(R.id.rb_chapter);
        rb_chapter.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        rb_bookmark.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_bookmark_tip.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_bookmark_tip2.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
    }

    /**
     * The bookmarks are read when the message is handled, not right away, which is after onCreate
     * has installed the bookmark adapter.
     */
    private void loadBookMark() {
        if (myHandler != null) {
            myHandler.obtainMessage(MESSAGE_FETCH_BOOKMARK).sendToTarget();
        }
    }


    @OnClick({R.id.iv_nav1, R.id.iv_nav2, R.id.iv_nav3, R.id.iv_nav4, R.id.iv_nav5, R.id.iv_nav6, R.id.iv_nav7, R.id.iv_nav8,
            R.id.iv_nav9, R.id.iv_nav10})
    public void onClick(View view) {
        // Each button maps to its position in catalogList: nav1 to 0 through nav10 to 9.
        switch (view.getId()) {
            case R.id.iv_nav1:
                setSelect(0);
                break;
            case R.id.iv_nav2:
                setSelect(1);
                break;
            case R.id.iv_nav3:
                setSelect(2);

                break;
            case R.id.iv_nav4:
                setSelect(3);
                break;
            case R.id.iv_nav5:
                setSelect(4);
                break;
            case R.id.iv_nav6:
                setSelect(5);
                break;
            case R.id.iv_nav7:
                setSelect(6);
                break;
            case R.id.iv_nav8:
                setSelect(7);
                break;
            case R.id.iv_nav9:
                setSelect(8);
                break;
            case R.id.iv_nav10:
                setSelect(9);
                break;
            default:
                break;
        }
    }

    private void setSelect(int index) {
        setBackGround(index);
        // Jumps to the first chapter of the chosen tenth; with 95 chapters, 95 / 10 = 9, so index
        // 3 selects row 27. The division happens before the multiplication, so any rows left over
        // after the tenth segment are reached only by scrolling.
        lv_catalog.setSelection(chapterList.size() / 10 * index);
    }

    private void setBackGround(int position) {
        // At most one image gets the highlight; a position outside 0 to 9 leaves all ten plain.
        for (int i = 0; i < catalogList.size(); i++) {
            if (i == position) {
                catalogList.get(position).setBackgroundResource(R.drawable.catalog_navigation_blue);
            } else {
                catalogList.get(i).setBackgroundResource(R.drawable.catalog_nav);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A fresh Bundle is built for the reader; this local name hides the field that holds the
        // intent extras.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (parent == lv_catalog) {
            // With no chapters, no position goes into the bundle, so only the book is passed on.
            if (null != chapterList && !chapterList.isEmpty()) {
                // chapter is not stored locally
                if (!BookHelper.isChapterExist(chapterList.get(position).sequence, book.id_book)) {
                    // check network status
                    int network = NetworkUtils.getNetWorkType(getApplicationContext());
                    // A result of -1 is treated as no network: the tap is refused with a toast and
                    // the screen stays open.
                    if (network == -1) {
                        Toast.makeText(ActivityCatalogBookMark.this, getString(R.string.network_none), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                bundle.putInt("sequence", chapterList.get(position).sequence);
                // Offset 0 opens a chapter at its start, whereas a bookmark carries its saved
                // offset.
                bundle.putInt("offset", 0);
            }
        } else if (parent == lv_bookmark) {
            if (mBookmarkList != null) {
                Bookmark bookmark = mBookmarkList.get(position);
                if (bookmark != null) {
                    bundle.putInt("sequence", bookmark.sequence);
                    bundle.putInt("offset", bookmark.offset);
                }
            }
        }
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        // From the cover the reader is started; otherwise the position goes back to the activity
        // that started this one, if it asked for a result. The screen finishes in both cases.
        if (fromCover) {
            intent.setClass(this, ReadingActivity.class);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * These do nothing; with 20 or more chapters, setIndex installs a different listener on the
     * catalog list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    private void delayOverLay() {
    }

    /**
     * Puts the loading page into its error state, whose reload action fetches the chapter list
     * again.
     */
    private void dataError() {
        if (loadingPage != null) {
            loadingPage.onError();
        }
    }

    /*-**********************************BookMark/Catalog*************************************************-*/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_chapter:
                // The index strip is shown only with at least 20 chapters; setIndex repeats this
                // check once chapters arrive.
                ll_index.setVisibility(chapterList.size() >= 20 ? View.VISIBLE : View.GONE);
                if (lv_catalog != null) {
                    lv_catalog.setVisibility(View.VISIBLE);
                }
                if (lv_bookmark != null) {
                    lv_bookmark.setVisibility(View.GONE);
                }
                if (rl_empty_layout != null) {
                    rl_empty_layout.setVisibility(View.GONE);
                }
                // Recorded so that later changes to the bookmark list show the empty note only on
                // the bookmark tab.
                currentView = lv_catalog;
                break;
            case R.id.rb_bookmark:
                ll_index.setVisibility(View.GONE);
                if (lv_catalog != null) {
                    lv_catalog.setVisibility(View.GONE);
                }
                if (lv_bookmark != null) {
                    lv_bookmark.setVisibility(View.VISIBLE);
                }
                currentView = lv_bookmark;
                // The empty-bookmark note is reconsidered here, when the bookmark tab is chosen,
                // and when the bookmark list changes.
                showNullBookMarkNoteLayout();

                break;
        }
    }

    private void initCatalogAndBookmark() {
        // The adapter gets chapterList as it is at this moment; if setCatalogData later receives a
        // new list, it hands it over with setList.
        mCatalogAdapter = new AdpCatalogList(getApplicationContext(), chapterList);
        lv_catalog.setAdapter(mCatalogAdapter);
        // The last-chapter case selects chapterList.size(), one past the last row index, rather
        // than the saved sequence.
        if (is_last_chapter) {
            mCatalogAdapter.setSelectedItem(chapterList.size());
            lv_catalog.setSelection(chapterList.size());
        } else {
            mCatalogAdapter.setSelectedItem(sequence);
            lv_catalog.setSelection(sequence);
        }
        // Created only once; the observer keeps the empty note in step with the bookmark list
        // whenever the adapter is notified.
        if (mBookmarkAdapter == null) {
            mBookmarkAdapter = new AdpBookmarkList(this, mBookmarkList, book.id_book);
            // A bookmark deleted from the list may leave it empty.
            mBookmarkAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    showNullBookMarkNoteLayout();
                }
            });
        }
        if (lv_bookmark != null) {
            lv_bookmark.setAdapter(mBookmarkAdapter);
        }
        // Decides the index strip from the chapters known at this point, which may be none yet.
        setIndex();
    }

    /**
     * Shows the index strip on the chapter tab for 20 or more chapters, from the current list;
     * runs again when chapters arrive later.
     */
    private void setIndex() {
        ll_index.setVisibility(chapterList.size() >= 20 && rb_chapter.isChecked() ? View.VISIBLE : View.GONE);
        if (chapterList.size() >= 20) {
            // Each call installs a fresh listener, replacing the activity's own and any earlier
            // one.
            lv_catalog.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_TOUCH_SCROLL:

                            break;
                        case SCROLL_STATE_FLING:

                            break;
                        case SCROLL_STATE_IDLE:
                            // When scrolling stops at the bottom, the last image is highlighted,
                            // because the segment arithmetic below may not reach 9 there: with 45
                            // rows and 10 visible, the first visible row is 35, and 35 / 4 gives
                            // 8.
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                setBackGround(9);
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Segment size is a tenth of the row count: with 45 rows it is 4, so first
                    // visible row 13 gives segment 3. The listener is installed only with 20 or
                    // more chapters, so the divisor is at least 2 while the list holds them.
                    int catalogSum = totalItemCount / 10;
                    // Backgrounds are redrawn only on a segment change; a quotient of 10 or more,
                    // as with row 41 of 45, highlights no image.
                    if (currentIndex != firstVisibleItem / catalogSum) {
                        currentIndex = firstVisibleItem / catalogSum;
                        setBackGround(currentIndex);
                    }
                }
            });
        }
    }

    private void setCatalogData(Message msg) {
        // Ends the loading state before the data is applied.
        if (loadingPage != null) {
            loadingPage.onSuccess();
        }

        // The local-store path sends no object, so the list already read from the store is kept; a
        // fetched list replaces it.
        if (msg != null && msg.obj != null) {
            chapterList = (ArrayList<Chapter>) msg.obj;
        }
        // Reached when neither the store query nor the message supplied a list.
        if (chapterList == null) {
            Toast.makeText(this, getString(R.string.failed_get_data), Toast.LENGTH_SHORT).show();
        } else {
            if (mCatalogAdapter != null) {
                mCatalogAdapter.setList(chapterList);
                mCatalogAdapter.notifyDataSetChanged();
            }
            int position;
            // Uses the same position rule as initCatalogAndBookmark, applied to the list that just
            // arrived.
            if (is_last_chapter) {
                position = chapterList.size();
            } else {
                position = sequence;
            }
            if (lv_catalog != null) {
                lv_catalog.setSelection(position);
            }
            if (mCatalogAdapter != null) {
                mCatalogAdapter.setSelectedItem(position);
            }
            // Reconsiders the index strip now that the chapter count is known.
            setIndex();
        }
    }

    private void getChapterData() {
        if (book != null) {
            // Any previous loading page is ended before a new one replaces it.
            if (loadingPage != null) {
                loadingPage.onSuccess();
            }
            loadingPage = new LoadingPage(this);
            // set Activity Background
            if (loadingPage != null) {
                loadingPage.setCustomBackgroud();
            }
            BookChapterDao chapterDao = new BookChapterDao(this, book.id_book);
            // Local chapters are tried first; only a null or empty result triggers a network
            // fetch.
            chapterList = chapterDao.queryBookChapter();
            if (chapterList == null || chapterList.size() == 0) {
                // Requests every chapter from 1 up to Integer.MAX_VALUE, naming which MyHandler
                // codes carry success and failure.
                DataServiceNew.getChapterList(getApplicationContext(), book.id_book, 1, Integer.MAX_VALUE, myHandler, MESSAGE_FETCH_CATALOG, MESSAGE_FETCH_ERROR);
            } else {
                if (myHandler != null) {
                    // Even with local data, the update goes through the handler, so it runs after
                    // the adapters are set up.
                    myHandler.obtainMessage(MESSAGE_FETCH_CATALOG).sendToTarget();
                }
            }
            if (loadingPage != null) {
                loadingPage.isCategory = true;
                // Retrying from the error page fetches from the network, not from the local store.
                loadingPage.setReloadAction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        DataServiceNew.getChapterList(getApplicationContext(), book.id_book, 1, Integer.MAX_VALUE, myHandler, MESSAGE_FETCH_CATALOG, MESSAGE_FETCH_ERROR);
                        return null;
                    }
                });
            }
        }
    }

    private void setBookMark() {
        // Clearing and refilling in place keeps the list object the bookmark adapter was given;
        // assigning a new list would leave the adapter showing the old one.
        mBookmarkList.clear();
        if (mBookDaoHelper != null && book != null) {
            ArrayList<Bookmark> list = mBookDaoHelper.getBookMarks(book.id_book, 0);
            if (list != null && list.size() > 0) {
                if (mBookmarkList != null) {
                    for (Bookmark mark : list) {
                        mBookmarkList.add(mark);
                    }
                }
            }
            // notifyDataSetChanged also fires the observer registered in initCatalogAndBookmark,
            // which updates the empty note.
            if (mBookmarkAdapter != null) {
                mBookmarkAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showNullBookMarkNoteLayout() {
        // The note appears only on the bookmark tab when there are no bookmarks; every other state
        // hides it.
        if (currentView == lv_bookmark) {
            if (mBookmarkList != null && mBookmarkList.size() == 0) {
                if (rl_empty_layout != null) {
                    rl_empty_layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (rl_empty_layout != null) {
                    rl_empty_layout.setVisibility(View.GONE);
                }
            }
        } else {
            if (rl_empty_layout != null) {
                rl_empty_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so that no handler callback reaches the views after
        // destruction.
        if (chapterList != null) {
            chapterList.clear();
        }
        if (mBookmarkList != null) {
            mBookmarkList.clear();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes with the left-slide animations and returns true, so the default back
            // handling does not run as well.
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

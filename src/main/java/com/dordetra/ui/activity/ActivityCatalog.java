/*
 * Shows a book's chapter list with a ten-button index strip, then hands the chosen chapter either
 * to the reading screen or back to the caller. onCreate binds views and then runs initView,
 * initData and initCatalogAndBookmark in that order. initData reads the intent extras and loads
 * chapters from the local database, and initCatalogAndBookmark attaches the adapter and positions
 * the list. Chapters that arrive later, from either path, come back as messages on MyHandler,
 * which calls setCatalogData to refresh the adapter, the selection and the strip. The strip and
 * the list stay in step both ways: tapping a button scrolls to that tenth of the list, and
 * scrolling moves the highlight.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dordetra.ui.adapter.AdpCatalogList;
import com.dordetra.util.BookHelper;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.TypefaceUtils;
import com.dordetra.widget.LoadingPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class ActivityCatalog extends FrameActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Intent extras; when they are absent, onCreate initialises nothing beyond the bound views.
     */
    private Bundle bundle;
    /**
     * Chapter position to select when is_last_chapter is false.
     */
    private int sequence;
    private boolean is_last_chapter;
    /**
     * Defaults to true when the extra is missing; chooses between starting ReadingActivity and
     * returning a result.
     */
    private boolean fromCover;
    private Book book;
    @Bind(R.id.iv_left)
    ImageView iv_left;
    @Bind(R.id.tv_middle)
    TextView tv_middle;
    @Bind(R.id.tv_right)
    TextView tv_right;
    @Bind(R.id.lv_catalog)
    ListView lv_catalog;
    @Bind(R.id.iv_nav1_catalog)
    RelativeLayout iv_nav1_catalog;
    @Bind(R.id.iv_nav2_catalog)
    RelativeLayout iv_nav2_catalog;
    @Bind(R.id.iv_nav3_catalog)
    RelativeLayout iv_nav3_catalog;
    @Bind(R.id.iv_nav4_catalog)
    RelativeLayout iv_nav4_catalog;
    @Bind(R.id.iv_nav5_catalog)
    RelativeLayout iv_nav5_catalog;
    @Bind(R.id.iv_nav6_catalog)
    RelativeLayout iv_nav6_catalog;
    @Bind(R.id.iv_nav7_catalog)
    RelativeLayout iv_nav7_catalog;
    @Bind(R.id.iv_nav8_catalog)
    RelativeLayout iv_nav8_catalog;
    @Bind(R.id.iv_nav9_catalog)
    RelativeLayout iv_nav9_catalog;
    @Bind(R.id.iv_nav10_catalog)
    RelativeLayout iv_nav10_catalog;
    @Bind(R.id.image_catalog1_catalog)
    ImageView image_catalog1;
    @Bind(R.id.image_catalog2_catalog)
    ImageView image_catalog2;
    @Bind(R.id.image_catalog3_catalog)
    ImageView image_catalog3;
    @Bind(R.id.image_catalog4_catalog)
    ImageView image_catalog4;
    @Bind(R.id.image_catalog5_catalog)
    ImageView image_catalog5;
    @Bind(R.id.image_catalog6_catalog)
    ImageView image_catalog6;
    @Bind(R.id.image_catalog7_catalog)
    ImageView image_catalog7;
    @Bind(R.id.image_catalog8_catalog)
    ImageView image_catalog8;
    @Bind(R.id.image_catalog9_catalog)
    ImageView image_catalog9;
    @Bind(R.id.image_catalog10_catalog)
    ImageView image_catalog10;
    @Bind(R.id.ll_index)
    LinearLayout ll_index;

    private LoadingPage loadingPage;
    /**
     * Highlight targets in strip order: element i is the image inside iv_nav(i+1)_catalog, which
     * setBackGround relies on.
     */
    private List<ImageView> catalogList;

    private AdpCatalogList mCatalogAdapter;
    /**
     * Shared with mCatalogAdapter. When setCatalogData replaces this field with a fetched list, it
     * passes the new list to the adapter with setList.
     */
    private ArrayList<Chapter> chapterList = new ArrayList<>();
    private ArrayList<Bookmark> mBookmarkList = new ArrayList<>();
    private BookDaoHelper mBookDaoHelper;
    /**
     * Message codes for MyHandler; each of the values 0 to 3 selects one branch of handleMessage.
     */
    private static final int DELAY_OVERLAY = 0x03;
    protected static final int MESSAGE_FETCH_CATALOG = 0x00;
    protected static final int MESSAGE_FETCH_BOOKMARK = 0x01;
    protected static final int MESSAGE_FETCH_ERROR = 0x02;

    /**
     * Created while the activity is constructed, so it uses that thread's looper, and messages
     * queued during onCreate are handled only after onCreate returns.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Strip button last highlighted by the scroll listener; comparing against it means
     * setBackGround runs only when the visible tenth changes.
     */
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_catalog);
        ButterKnife.bind(this);
        catalogList = new LinkedList<>();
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
        // Without extras, book stays null and the list gets no adapter.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            initView();
            initData();
            initCatalogAndBookmark();
        }
    }

    private void initData() {
        // getInt returns 0 for a missing key, and Math.max turns negative values into 0 as well.
        sequence = Math.max(bundle.getInt("sequence"), 0);
        is_last_chapter = bundle.getBoolean("is_last_chapter", false);
        fromCover = bundle.getBoolean("fromCover", true);
        book = (Book) bundle.getSerializable("book");
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(this);
        }
        // This may fill chapterList synchronously from the database. initCatalogAndBookmark runs
        // right after and decides the index from that size; setCatalogData decides it again.
        getChapterData();
    }

    private void initView() {
        iv_left.setImageResource(R.drawable.ic_back_blue);
        tv_right.setVisibility(View.GONE);
        tv_middle.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_middle.setText(R.string.text_chapter);
        lv_catalog.setOnItemClickListener(this);
        lv_catalog.setOnScrollListener(this);
    }

    @OnClick({R.id.iv_left, R.id.iv_nav1_catalog, R.id.iv_nav2_catalog, R.id.iv_nav3_catalog, R.id.iv_nav4_catalog,
            R.id.iv_nav5_catalog, R.id.iv_nav6_catalog, R.id.iv_nav7_catalog,
            R.id.iv_nav8_catalog, R.id.iv_nav9_catalog, R.id.iv_nav10_catalog})
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_nav1_catalog:
                setSelect(0);
                break;
            case R.id.iv_nav2_catalog:
                setSelect(1);
                break;
            case R.id.iv_nav3_catalog:
                setSelect(2);
                break;
            case R.id.iv_nav4_catalog:
                setSelect(3);
                break;
            case R.id.iv_nav5_catalog:
                setSelect(4);
                break;
            case R.id.iv_nav6_catalog:
                setSelect(5);
                break;
            case R.id.iv_nav7_catalog:
                setSelect(6);
                break;
            case R.id.iv_nav8_catalog:
                setSelect(7);
                break;
            case R.id.iv_nav9_catalog:
                setSelect(8);
                break;
            case R.id.iv_nav10_catalog:
                setSelect(9);
                break;
        }
    }

    /**
     * Jumps to the start of the index-th tenth of the list. Example: with 235 chapters, index 3
     * gives 235 / 10 * 3 = 23 * 3 = 69. Integer division sends every button to position 0 when
     * there are fewer than 10 chapters.
     */
    private void setSelect(int index) {
        setBackGround(index);
        lv_catalog.setSelection(chapterList.size() / 10 * index);
    }

    //高亮选中的索引项，其余恢复默认背景
    private void setBackGround(int index) {
        // An index outside 0 to 9 matches no i, so every button gets the default background.
        for (int i = 0; i < catalogList.size(); i++) {
            if (i == index) {
                catalogList.get(index).setBackgroundResource(R.drawable.catalog_navigation_blue);
            } else {
                catalogList.get(i).setBackgroundResource(R.drawable.catalog_nav);
            }
        }
    }

    /**
     * position indexes chapterList directly. The local bundle shadows the field and holds only
     * what this result carries: the chapter sequence and the book.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (parent == lv_catalog && chapterList != null && !chapterList.isEmpty()) {
            // Blocks the tap only when the chapter is not stored for this book and
            // NetworkUtils.NETWORK_TYPE is -1; a stored copy or any other network type lets it
            // through.
            if (!BookHelper.isChapterExist(chapterList.get(position).sequence, book.id_book) && NetworkUtils.NETWORK_TYPE == -1) {
                showToastShort(getString(R.string.network_none));
                return;
            }
            bundle.putInt("sequence", chapterList.get(position).sequence);
        }
        // For another parent or an empty list, the intent carries only the book and no sequence.
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        // Opened from the cover, this starts reading directly. Otherwise the chosen chapter goes
        // back to the caller as an OK result and the catalog closes.
        if (fromCover) {
            intent.setClass(this, ReadingActivity.class);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    private void delayOverLay() { }

    private void dataError() {
        if (loadingPage != null) {
            loadingPage.onError();
        }
    }

    /**
     * Runs once from onCreate with whatever getChapterData loaded from the database, so the list
     * may still be empty here. With is_last_chapter the position is the list size, one past the
     * last index.
     */
    private void initCatalogAndBookmark() {
        mCatalogAdapter = new AdpCatalogList(getApplicationContext(), chapterList);
        lv_catalog.setAdapter(mCatalogAdapter);
        if (is_last_chapter) {
            mCatalogAdapter.setSelectedItem(chapterList.size());
            lv_catalog.setSelection(chapterList.size());
        } else {
            mCatalogAdapter.setSelectedItem(sequence);
            lv_catalog.setSelection(sequence);
        }
        setIndex();
    }

    /**
     * Decides the index strip from the current list; runs again when chapters arrive later.
     */
    private void setIndex() {
        if (chapterList != null) {
            // The strip needs at least 20 chapters, which keeps totalItemCount / 10 at 2 or more
            // in the listener below while the list stays that large. Below 20 the strip is hidden
            // and whichever scroll listener was set before stays in place.
            if (chapterList.size() >= 20) {
                ll_index.setVisibility(View.VISIBLE);
                // Replaces the activity's own scroll listener; each call to setIndex installs a
                // fresh one.
                lv_catalog.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        switch (scrollState) {
                            case SCROLL_STATE_IDLE: //当前界面处于空闲状态
                                //getLastVisiblePosition()可以获取当前界面可用view的最后一条的position
                                if (view.getLastVisiblePosition() == view.getCount()-1) {
                                    // Reaching the last row highlights the tenth button, whatever
                                    // onScroll last computed.
                                    setBackGround(9);
                                }
                                break;
                            case SCROLL_STATE_TOUCH_SCROLL: //触摸滚动
                                break;
                            case SCROLL_STATE_FLING: //快速滚动
                                break;
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example: 235 items give catalogSum 23, and firstVisibleItem 70 gives 70
                        // / 23 = 3. That highlights the fourth button, the same tenth that
                        // setSelect(3) jumps to at position 69.
                        int catalogSum = totalItemCount / 10;
                        if (currentIndex != firstVisibleItem / catalogSum) {
                            currentIndex = firstVisibleItem / catalogSum;
                            setBackGround(currentIndex);
                        }
                    }
                });
            }else {
                ll_index.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles MESSAGE_FETCH_CATALOG. A non-null msg.obj replaces chapterList; the database path
     * sends the message without obj, so the list loaded there is kept.
     */
    private void setCatalogData(Message msg) {
        if (loadingPage != null) {
            loadingPage.onSuccess();
        }
        if (msg != null && msg.obj != null) {
            chapterList = (ArrayList<Chapter>) msg.obj;
        }
        // chapterList is null here only when the database query returned null and the message
        // carried no list.
        if (chapterList == null) {
            showToastShort(getString(R.string.failed_get_data));
        } else {
            if (mCatalogAdapter != null) {
                mCatalogAdapter.setList(chapterList);
                mCatalogAdapter.notifyDataSetChanged();
            }
            int position;
            // Uses the same position rule as initCatalogAndBookmark, applied again because the
            // list may have changed size.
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
            setIndex();
        }
    }

    /**
     * Runs only when there is a book. It ends any earlier loading page with onSuccess and builds a
     * new one, then tries the database first. Only a null or empty result starts a network fetch
     * for chapters 1 to Integer.MAX_VALUE - 1; its result or error comes back through myHandler.
     */
    private void getChapterData() {
        if (book != null) {
            if (loadingPage != null) {
                loadingPage.onSuccess();
            }
            loadingPage = new LoadingPage(this);
            if (loadingPage != null) {
                loadingPage.setCustomBackgroud();
            }
            BookChapterDao chapterDao = new BookChapterDao(this, book.id_book);
            chapterList = chapterDao.queryBookChapter();
            if (chapterList == null || chapterList.size() == 0) {
                DataServiceNew.getChapterList(getApplicationContext(), book.id_book, 1, Integer.MAX_VALUE - 1, myHandler, MESSAGE_FETCH_CATALOG, MESSAGE_FETCH_ERROR);
            } else {
                if (myHandler != null) {
                    // Even when chapters are stored, a MESSAGE_FETCH_CATALOG is queued, so
                    // setCatalogData runs after onCreate and refreshes the adapter and the strip
                    // just as it does for the network path.
                    myHandler.obtainMessage(MESSAGE_FETCH_CATALOG).sendToTarget();
                }
            }
            if (loadingPage != null) {
                loadingPage.isCategory = true;
                // Lets the loading page retry the fetch after dataError has shown its error state;
                // the retry asks for chapters 1 to Integer.MAX_VALUE.
                loadingPage.setReloadAction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        DataServiceNew.getChapterList(getApplicationContext(), book.id_book, 1,
                                Integer.MAX_VALUE, myHandler, MESSAGE_FETCH_CATALOG, MESSAGE_FETCH_ERROR);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Rebuilds mBookmarkList from the bookmarks stored for this book, passing 0 as the DAO's
     * second argument. Without a helper or a book, the list is left empty. Runs on
     * MESSAGE_FETCH_BOOKMARK.
     */
    private void setBookMark() {
        if (mBookmarkList == null) {
            mBookmarkList = new ArrayList<>();
        } else {
            mBookmarkList.clear();
        }
        if (mBookDaoHelper != null && book != null)
        {
            ArrayList<Bookmark> list = mBookDaoHelper.getBookMarks(book.id_book, 0);
            if (list != null && list.size() > 0) {
                if (mBookmarkList != null) {
                    for (Bookmark mark : list) {
                        mBookmarkList.add(mark);
                    }
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * in memory. Messages that arrive after the activity is collected are dropped.
     */
    static class MyHandler extends Handler {

        private WeakReference<ActivityCatalog> activityWeakReference;

        MyHandler(ActivityCatalog activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityCatalog cataloguesActivity = activityWeakReference.get();
            if (cataloguesActivity != null) {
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
                }
            }
        }
    }
}

/*
 * Shows a paged list of books fetched from the server, filtered by a sort type the user picks from
 * a drop-down popup. onCreate reads the intent extras, initView switches the header between the
 * type chooser and a plain title, and initData wires up the RecyclerView and pull-to-refresh, then
 * starts the first load. loadBookList2 asks DataServiceNew for a batch of 10 at offset page, and
 * the answer comes back as a message to UIHandler, which calls handleOK or handleError. The fields
 * page, isLoadMore and loadingPage are shared by these steps. Scrolling to the bottom adds 10 to
 * page, a failed load-more takes the 10 back off, and pull-to-refresh or picking a new type resets
 * page to 0 and replaces the list.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookListMode;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.DataServiceNew;
import com.dordetra.ui.adapter.BookSortAdapter;
import com.dordetra.util.BookHelper;
import com.dordetra.util.DeviceUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.TypefaceUtils;
import com.dordetra.widget.DropWindow;
import com.dordetra.widget.LoadingPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ActivityBookSort extends FrameActivity implements View.OnClickListener, BookSortAdapter.OnClick {
    @Bind(R.id.iv_back)
    ImageView iv_back;

    @Bind(R.id.tv_title)
    TextView tv_title;

    @Bind(R.id.tv_title2)
    TextView tv_title2;

    @Bind(R.id.tv_type_name)
    TextView tv_type_name;

    @Bind(R.id.view_bg)
    View view_bg;

    @Bind(R.id.ll_center)
    LinearLayout ll_center;

    @Bind(R.id.fr_content)
    FrameLayout fr_content;

    private LoadingPage loadingPage;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The adapter holds mBookList itself, so setData changes that list in place and then notifies
     * the adapter rather than handing it a new list.
     */
    private BookSortAdapter mBookSortAdapter;
    LinearLayoutManager mLinearLayoutManager;
    private ArrayList<Book> mBookList = new ArrayList<>();
    /**
     * When true, the header shows the tappable type chooser; when false, it shows only the passed
     * title. onCreate overwrites it from the intent, with true as the default when the extra is
     * absent.
     */
    public boolean isNewBook = false;
    private String title;
    private BookDaoHelper mBookDaoHelper;

    /**
     * Message codes passed to DataServiceNew.getBookList; UIHandler matches msg.what against them.
     */
    final static int DATA_OK = 1;
    final static int DATA_ERROR = 2;
    UIHandler uiHandler = new UIHandler(this);

    /**
     * Only values 0 to 2 can be chosen from the popup; 3 and 4 can only arrive through the
     * type_book_sort intent extra, and showBookType leaves the labels unchanged for them.
     */
    public final static int TYPE_ALL_BOOK = 0;  //全部小说
    public final static int TYPE_END_BOOK = 1;  //完结小说
    public final static int TYPE_UPDATE_BOOK = 2; //更新小说
    public final static int TYPE_CHINESE_BOOK = 3;
    public final static int TYPE_NOCHINESE_BOOK = 4;

    private int type_book_sort = TYPE_ALL_BOOK;

    /**
     * Offset of the first book to request; it moves in steps of 10, matching the batch size sent
     * with each request.
     */
    private int page = 0;
    /**
     * Remembered from the last loadBookList2 call so that setData and handleError, which run later
     * from UIHandler, know whether the reply belongs to a load-more.
     */
    private boolean isLoadMore = false;
    /**
     * Stays true until one onScrolled event happens away from the bottom, or while refreshing, so
     * an initial scroll event that lands at the bottom does not start a load-more.
     */
    boolean mIsFirstTimeTouchBottom = true;


    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is gone is
     * dropped instead of keeping it alive or touching its views.
     */
    static class UIHandler extends Handler {
        private WeakReference<ActivityBookSort> weakReference;

        UIHandler(ActivityBookSort activity) {
            weakReference = new WeakReference<ActivityBookSort>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityBookSort activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case DATA_OK:
                        activity.handleOK(msg.obj);
                        break;
                    case DATA_ERROR:
                        activity.handleError();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_booksort_main);
        // Must run before initView, which reads the bound views.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            isNewBook = intent.getBooleanExtra("isNewBook", true);
            title = intent.getStringExtra("title");
            type_book_sort = intent.getIntExtra("type_book_sort", TYPE_ALL_BOOK);

        }
        initView();
        initData();
    }

    private void initView() {
        if (isNewBook) {
            ll_center.setVisibility(View.VISIBLE);
            tv_title2.setVisibility(View.GONE);
            tv_title.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
            tv_title.setText(R.string.text_new_book);

            if (tv_type_name != null) {
                tv_type_name.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
                // Names the listed type before the popup first opens; showBookType updates it later.
                if (type_book_sort <= TYPE_UPDATE_BOOK) {
                    tv_type_name.setText(type_book_sort == TYPE_END_BOOK ? R.string.text_type_end
                            : type_book_sort == TYPE_UPDATE_BOOK ? R.string.text_type_update
                            : R.string.text_type_all_book);
                }
            }
        } else {
            ll_center.setVisibility(View.GONE);
            tv_title2.setVisibility(View.VISIBLE);
            tv_title2.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
            tv_title2.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        // Keeps the dim background hidden until the popup is shown; the popup's dismiss listener
        // hides it again.
        setViewBg(View.GONE);
    }

    private void initData() {
        // The DAO helper is fetched with the application context, so it is not tied to this
        // activity.
        if (mBookDaoHelper == null)
            mBookDaoHelper = BookDaoHelper.getInstance(getApplicationContext());

        mBookSortAdapter = new BookSortAdapter(mBookList);
        mBookSortAdapter.setOnClickListener(this);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mBookSortAdapter);
        // Load-more is driven entirely by this listener; see getScrollToBottomListener.
        recyclerView.addOnScrollListener(getScrollToBottomListener());
        //设置动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        // Each child fades in over 400 ms, and each one starts 0.4 of that duration (160 ms) after
        // the one before it.
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(alphaAnimation, 0.4f);
        recyclerView.setLayoutAnimation(layoutAnimationController);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the refresh spinner after a one-second delay instead of waiting for the
                // reply; the reply also hides it, through handleOK or handleError.
                setRefreshing(false);
                // Resets to the first batch, and the fresh load (false) then replaces mBookList
                // instead of appending to it.
                page = 0;
                loadBookList2(false);
            }
        });

        loadBookList2(false);
    }

    /**
     * Showing happens at once, but hiding is posted with a 1000 ms delay. Because onScrolled skips
     * load-more while isRefreshing is true, each load-more blocks the next for at least that long.
     */
    public void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            if (!refreshing) {
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

    }

    @OnClick({R.id.iv_back, R.id.ll_center})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_center:
                initPopupWindow();
                break;
        }
    }

    /**
     * Builds the listener that turns reaching the end of the list into a load-more request.
     */
    private RecyclerView.OnScrollListener getScrollToBottomListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLinearLayoutManager.getChildCount();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                //判断BOTTOM
                if (!mSwipeRefreshLayout.isRefreshing() && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    if (!mIsFirstTimeTouchBottom) {
                        setRefreshing(true);
                        // page is advanced before the request is sent; handleError subtracts 10
                        // again if this load-more fails.
                        page += 10;
                        loadBookList2(true);
                        return;
                    }
                } else {
                    mIsFirstTimeTouchBottom = false;
                }
            }
        };
    }


    /**
     * Applies a reply only when it is non-null and marked success. A fresh load replaces the list
     * even with an empty batch, which leaves the list empty, while an empty load-more leaves the
     * list as it was. The loading page is marked done in every case, even for a failed or null
     * reply.
     */
    private void setData(BookListMode bookListMode) {
        if (bookListMode != null && bookListMode.success) {

            if (bookListMode.bookList != null && !bookListMode.bookList.isEmpty()) {
                if (!isLoadMore)
                    mBookList.clear();
                mBookList.addAll(bookListMode.bookList);
                mBookSortAdapter.notifyDataSetChanged();
            } else {
                if (!isLoadMore)
                    mBookList.clear();
                mBookSortAdapter.notifyDataSetChanged();
            }

        }
        if (loadingPage != null)
            loadingPage.onSuccess();
    }

    /**
     * For a fresh load, the old loading page is closed and a new one is laid over fr_content. A
     * load-more keeps the existing page, so handleError can still report a load-more failure on
     * it.
     */
    public  void loadBookList2(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if(!isLoadMore) {
            if (loadingPage != null)
                loadingPage.onSuccess();
            loadingPage = new LoadingPage(this, fr_content);
        }
        DataServiceNew.getBookList(page, 10, type_book_sort, uiHandler, DATA_OK, DATA_ERROR);

        if (loadingPage != null) {
            // The reload action reads page and type_book_sort when it runs, not when it is set, so
            // a retry asks for whatever batch and type are current at that moment.
            loadingPage.setReloadAction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DataServiceNew.getBookList(page, 10, type_book_sort, uiHandler, DATA_OK, DATA_ERROR);
                    return null;
                }
            });
        }
    }

    /**
     * Uses a direct callback instead of UIHandler and always requests offset 0. setData then
     * applies the reply using whatever isLoadMore was left by the last loadBookList2 call.
     */
    public void loadBookList() {
        if (loadingPage != null)
            loadingPage.onSuccess();
        loadingPage = new LoadingPage(this, fr_content);

        DataServiceNew.getBookList(0, 10, new DataServiceNew.DataServiceCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (loadingPage != null)
                    loadingPage.onSuccess();
                if (result != null) {
                    setData((BookListMode) result);
                    QGLog.i(TAG, "result:" + result.toString());
                    return;
                }
            }

            @Override
            public void onError(Exception e) {
                if (loadingPage != null)
                    loadingPage.onError();
                QGLog.e(TAG, e.toString());
            }
        });

        if (loadingPage != null) {
            loadingPage.setReloadAction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    return null;
                }
            });
        }
    }

    /**
     * Casts the message object to BookListMode, so a reply carrying any other type throws a
     * ClassCastException here.
     */
    private void handleOK(Object object) {
        setRefreshing(false);
        setData((BookListMode) object);
    }

    /**
     * A failed load-more also reports the error on the loading page left by the last fresh load,
     * and takes page back so the next load-more asks for the same batch.
     */
    private void handleError() {
        setRefreshing(false);
        if (isLoadMore)
            page -= 10;
        if (loadingPage != null)
            loadingPage.onError();
    }


    /**
     * Created once, on the first tap of ll_center, and reused for every later tap.
     */
    public DropWindow mPopouWindow;
    private View contentView;
    private TextView tv_type_all;
    private TextView tv_type_end;
    private TextView tv_type_update;

    /**
     * If inflation fails, the method returns with mPopouWindow still null, so the next tap tries
     * to build the popup again.
     */
    private void initPopupWindow() {
        if (mPopouWindow == null) {
            try {
                contentView = View.inflate(this, R.layout.popup_window_manage, null);
            } catch (InflateException ifex) {
                ifex.printStackTrace();
                return;
            }

            tv_type_all = contentView.findViewById(R.id.tv_type_all);
            tv_type_end = contentView.findViewById(R.id.tv_type_end);
            tv_type_update = contentView.findViewById(R.id.tv_type_update);

            tv_type_all.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            tv_type_end.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            tv_type_update.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));

            tv_type_all.setOnClickListener(this);
            tv_type_end.setOnClickListener(this);
            tv_type_update.setOnClickListener(this);

            // Must follow the three findViewById calls, because showBookType sets the pressed
            // state on those views.
            showBookType();
            mPopouWindow = new DropWindow(this, contentView);
            // Hides the dim background whenever the popup closes, whether through an item tap or
            // in any other way.
            mPopouWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setViewBg(View.GONE);
                }
            });
        }

        showPopupWindow(ll_center);
    }

    private void setViewBg(int visibility) {
        if (view_bg != null)
            view_bg.setVisibility(visibility);
    }

    /**
     * Does nothing while the popup is already showing. Before showing it again, contentView is
     * detached from any earlier parent, and the popup is placed at the top centre, 80 dp down,
     * converted to pixels by DeviceUtils.
     */
    public void showPopupWindow(View view) {
        if (mPopouWindow != null) {

            if (!mPopouWindow.isShowing()) {
                // Calls removeAllViews on that parent, which clears every child it holds, not only
                // contentView.
                if (view != null && contentView != null && contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeAllViews();
                }
                getResources().getDimensionPixelSize(R.dimen.padding_50);
                int offset = DeviceUtils.dip2px(this, 80.0f);
                mPopouWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
                setViewBg(View.VISIBLE);
            }

        }
    }

    private void dismissPopuWindow() {
        if (mPopouWindow != null && mPopouWindow.isShowing())
            mPopouWindow.dismiss();
    }

    /**
     * Handles taps on the three popup entries, each of which selects one sort type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type_all:
                setBookType(TYPE_ALL_BOOK);
                break;
            case R.id.tv_type_end:
                setBookType(TYPE_END_BOOK);
                break;
            case R.id.tv_type_update:
                setBookType(TYPE_UPDATE_BOOK);
                break;
        }
    }

    /**
     * Order matters here: the new type is stored first so that showBookType and the request both
     * use it. The page is then reset so the fresh load starts from offset 0 and replaces the list.
     */
    private void setBookType(int type) {
        type_book_sort = type;
        dismissPopuWindow();
        showBookType();
        page = 0;
        loadBookList2(false);
    }

    /**
     * Marks the popup entry for the current type as pressed and copies its label into
     * tv_type_name. It relies on the popup views having been inflated, which every call in this
     * class guarantees, and leaves everything unchanged for types 3 and 4.
     */
    private void showBookType() {
        switch (type_book_sort) {
            case TYPE_ALL_BOOK:
                tv_type_all.setPressed(true);
                tv_type_end.setPressed(false);
                tv_type_update.setPressed(false);
                tv_type_name.setText(R.string.text_type_all_book);
                break;
            case TYPE_END_BOOK:
                tv_type_all.setPressed(false);
                tv_type_end.setPressed(true);
                tv_type_update.setPressed(false);
                tv_type_name.setText(R.string.text_type_end);
                break;
            case TYPE_UPDATE_BOOK:
                tv_type_all.setPressed(false);
                tv_type_end.setPressed(false);
                tv_type_update.setPressed(true);
                tv_type_name.setText(R.string.text_type_update);
                break;
        }
    }

    @Override
    public void onClickItem(View view, Book book, int operation) {
        if (book != null) {
            if (operation == BookSortAdapter.TYPE_ITEM_BOOK) {
                if (mBookDaoHelper != null) {
                    Book storedBook = mBookDaoHelper.getBook(book.id_book, 0);
                    Glide.with(this).load(book.image_book).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                QuApplication.getQuApplication().setBitmap_currentbook(resource);
                                QGLog.i(TAG, "onResourceReady");
                            }

                        }
                    });
                    if (storedBook != null && storedBook.sequence != -2) {
                        BookHelper.goToCoverOrRead(getApplicationContext(), this, storedBook);
                    } else {
                        BookHelper.goToCoverOrRead(getApplicationContext(), this, book);
                    }
                }
            } else if (operation == BookSortAdapter.TYPE_ADD_BOOK) {
                // The add operation passes the book to DataServiceNew.getNovelUpdateNew2; neither
                // callback acts on the outcome, so this screen does not change after the call.
                DataServiceNew.getNovelUpdateNew2(this, book, new DataServiceNew.DataServiceCallBack() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }
}

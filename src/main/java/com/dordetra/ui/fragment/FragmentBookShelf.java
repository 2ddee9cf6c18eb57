/*
 * Shows the user's stored books in a three-column grid, with swipe-to-refresh update checks, a
 * long-press delete mode and batch caching. Data flows from BookDaoHelper through getBookFromDB
 * into booksOnLine and data, the list the adapter was built on, while updateBooks and
 * downloadBooks carry per-book flags to the adapter. Update checks go out through
 * FrameBookHelper's update service and come back through onSuccess or onException. Deletions run
 * on a worker thread and return as messages to UiHandler. weakReference is set in onAttach and
 * read by many methods, and a missing download service is restored by starting it and binding sc.
 */
package com.dordetra.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookUpdate;
import com.dordetra.bean.BookUpdateResult;
import com.dordetra.bean.CallBack;
import com.dordetra.bean.NullCallBack;
import com.dordetra.bean.UpdateCallBack;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.service.CheckNovelUpdateService;
import com.dordetra.service.DownloadService;
import com.dordetra.ui.activity.BookStoreActivity2;
import com.dordetra.ui.activity.MainActivity;
import com.dordetra.ui.adapter.BookListAdapter;
import com.dordetra.util.BookHelper;
import com.dordetra.util.FrameBookHelper;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.TimeUtils;
import com.dordetra.util.TypefaceUtils;
import com.dordetra.widget.BookShelfRelativeLayout;
import com.dordetra.widget.MyDialog;
import com.dordetra.widget.QuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the adapter's click and long-click target and as FrameBookHelper's update, download and
 * notification callback target, and also receives update-check and download-task callbacks.
 */
public class FragmentBookShelf extends BaseFragment2 implements BookListAdapter.OnClick, FrameBookHelper.BookUpdateService, FrameBookHelper.DownLoadStateCallback, FrameBookHelper.DownLoadNotify, FrameBookHelper.NotificationCallback, FrameBookHelper.BookChanged, UpdateCallBack, BookListAdapter.OnLongClickListener, CallBack {

    @Bind(R.id.rv_view)
    QuRecyclerView mRecyclerView;

    @Bind(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.bookshelf_empty)
    RelativeLayout bookshelf_empty;

    @Bind(R.id.tv_cache)
    TextView tv_cache;

    @Bind(R.id.tv_delete)
    TextView tv_delete;

    @Bind(R.id.rl_bottom)
    RelativeLayout rl_bottom;

    @Bind(R.id.fl_delete)
    FrameLayout fl_delete;

    @Bind(R.id.tv_delete_done)
    TextView tv_delete_done;

    @Bind(R.id.tv_delete_num)
    TextView tv_delete_num;

    @Bind(R.id.title)
    View title;

    @Bind(R.id.iv_left)
    ImageView iv_left;

    @Bind(R.id.tv_right)
    TextView tv_right;

    @Bind(R.id.tv_middle)
    TextView tv_middle;

    @Bind(R.id.tv_go_bookstore)
    TextView tv_go_bookstore;

    @Bind(R.id.tv_text_desc)
    TextView tv_text_desc;

    @Bind(R.id.rl_book_shelf)
    BookShelfRelativeLayout rl_book_shelf;


    private static final String TAG = "FragmentBookShelf";

    /**
     * Message codes handled by UiHandler; they only need to differ from each other.
     */
    private static final int REFRESH_DATA_AFTER_DELETE = 21;
    private static final int NO_BOOK_DATA_VIEW_SHOW = 22;
    private static final int NO_BOOK_DATA_VIEW_GONE = 23;
    /**
     * Minimum gap in milliseconds, 30 seconds, between the end of the last update check and a new
     * pull-to-refresh request.
     */
    private static final int PULL_REFRESH_DELAY = 30000;

    private FragmentCallback fragmentCallback;
    private WeakReference<Activity> weakReference;
    private BookDaoHelper mBookDaoHelper;

    /**
     * Maps a book id to its latest BookUpdate; onUpdateSuccessToast stores only entries with a
     * non-empty id and a positive update_count.
     */
    private ArrayMap<String, BookUpdate> bookUpdateMaps;
    /**
     * Sorted copy of the database's book list, rebuilt on every getBookFromDB and walked by
     * updateUI to refresh the flag maps.
     */
    private ArrayList<Book> booksOnLine = new ArrayList<>();
    /**
     * Book id to unread-update flag, true when the stored update_status is 1; cancelUpdateStatus
     * sets it false as soon as a book is opened.
     */
    private ArrayMap<String, Boolean> updateBooks = new ArrayMap<>();
    /**
     * Book id to true when the book's initial download state is FINISH, otherwise false.
     */
    private ArrayMap downloadBooks = new ArrayMap();

    private BookListAdapter mBookListAdapter;
    private SharedPreferences sharedPreferences;

    private FrameBookHelper frameBookHelper;
    private List<Book> bookList = new ArrayList<>();
    /**
     * The list the adapter was built on; it is cleared and refilled in place, so the adapter keeps
     * seeing the same object.
     */
    public ArrayList<Book> data = new ArrayList<>();
    private Book shelfBook;

    private boolean isAllowOnResume = true;
    private String id_book;

    //  上次更新时间
    private long bookShelfUpdateTime;

    /**
     * Created with no looper argument, so it runs messages on the thread that builds the fragment;
     * the delete worker thread uses it to get back there.
     */
    private final Handler handler = new UiHandler();
    private DownloadService downloadService;
    /**
     * Snapshot of download tasks not yet finished, copied from the service by getDownLoadBookList.
     */
    private ArrayList<Book> downloadingBooks = new ArrayList<>();

    private ProgressDialog dialog;

    /**
     * Set once reStartDownloadService binds sc, so onDestroy unbinds it.
     */
    private boolean scBound;

    private View shelf_guide_view;
    private ViewStub shelf_guide_view_layout;
    private ImageView shelf_guide_close;
    private OnBookShelfListener onBookShelfListener;

    /**
     * Starts at 0, so the first pull always passes the 30-second check; both onSuccess and
     * onException reset it.
     */
    private long loadDataFinishTime;//上次加载数据完成的时间

    /**
     * Copy of the adapter's checked books taken just before a delete, reused across deletes.
     */
    private ArrayList<Book> checkedBooks = new ArrayList<>();

    /**
     * True while the grid is in selection mode; set by onLongClickItem and cleared by
     * setDeleteState.
     */
    public boolean isDeleteState;

    /**
     * dialog is set only by reStartDownloadService, so the download list is reloaded on connect
     * only once a restart has been requested. The service is also published to the application,
     * where getService and startDownLoad look for it.
     */
    private ServiceConnection sc = new ServiceConnection() {
        // 获取服务对象时的操作
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownloadService.MyBinder) service).getService();
            QuApplication.setDownloadService(downloadService);
            if (mBookListAdapter != null) {
                mBookListAdapter.setDownloadService(downloadService);
            }
            if (dialog != null) {
                dialog.dismiss();
                getDownLoadBookList();
            }
        }

        // 无法获取到服务对象时的操作
        public void onServiceDisconnected(ComponentName name) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Time of the last list refresh caused by a finished chapter, used to throttle
     * onChapterDownFinish.
     */
    long time = System.currentTimeMillis();

    /**
     * In selection mode a tap only updates the selected count. Otherwise a null book opens the
     * book store and any other book opens its cover or reader. The unread flag is cleared first
     * whenever a book is given and the DAO exists, even in selection mode.
     */
    @Override
    public void onClickItem(View view, Book book, boolean deleteTag) {
        if (book != null && mBookDaoHelper != null) {
//            删除未阅读提示
            cancelUpdateStatus(book.id_book);
        }
        if (deleteTag) {
            setDeleteNum();
        } else {
            if (book == null) {
                Intent intent = new Intent(weakReference.get(), BookStoreActivity2.class);
                startActivity(intent);
            } else {
                if (weakReference.get().getApplicationContext() != null) {
                    BookHelper.goToCoverOrRead(weakReference.get().getApplicationContext(), weakReference.get(), book, true);
                }
            }
        }
    }

    /**
     * Shows the spinner and blocks clicks on the grid before asking for updates; onSuccess,
     * onException or checkUpdateTask undo both.
     */
    @Override
    public void doUpdateBook() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            if (mRecyclerView != null) {
                mRecyclerView.setClickable(false);
            }
        }
//        获取书籍更新状态
        checkUpdateTask();
    }

    @Override
    public void changeDownLoadButton(boolean isDownLoading) {

    }

    @Override
    public void doNotifyDownload() {
//        更新中
        updateUI();
    }

    /**
     * Opens the stored book with this id, looked up with a second argument of 0; an empty id, or a
     * book not in the database, does nothing.
     */
    @Override
    public void notification(String book_id) {
        if (!TextUtils.isEmpty(book_id)) {
            //  获取本地数据
            Book book = mBookDaoHelper.getBook(book_id, 0);
            if (book != null) {
                clickAction(book);
            }
        }
    }

    @Override
    public void updateBook() {

    }

    /**
     * Reuses the service's existing task for the book if there is one; otherwise it adds a new
     * task in the NOSTART state before starting it. The stored download index is then written as
     * false with index 0. Nothing happens without an activity, a running service or a book.
     */
    public void startDownLoad(Book book) {
        // 添加任务并且开始任务
        if (weakReference.get() != null) {
            DownloadService downloadService = QuApplication.getDownloadService();
            if (downloadService != null && book != null) {
                if (downloadService.containTask(book.id_book)) {
                    downloadService.startTask(book.id_book);
                } else {
                    downloadService.addTask(BookHelper.getBookTask(weakReference.get().getApplicationContext(), book, BookListAdapter.DownloadState.NOSTART, new NullCallBack(), true));
                    downloadService.startTask(book.id_book);
                }
                BookHelper.writeDownIndex(weakReference.get().getApplicationContext(), book.id_book, false, 0);
            }
        }
    }

    /**
     * Only books with book_type 0 have their unread flag cleared before opening.
     */
    private void clickAction(Book book) {
        if (weakReference.get() != null) {
            if (book != null && book.book_type == 0) {
                cancelUpdateStatus(book.id_book);
            }
            if (book != null) {
                BookHelper.goToCoverOrRead(weakReference.get().getApplicationContext(), weakReference.get(), book);
            }
        }
    }

    /**
     * Toasts only while the fragment is attached and its host is a MainActivity; otherwise the
     * message is dropped silently.
     */
    private void showToast(int textId) {
        if (isAdded() && weakReference.get() != null) {
            QGLog.d(TAG, "showToast " + textId);
            if (weakReference.get() instanceof MainActivity) {
                MainActivity act = (MainActivity) weakReference.get();
                act.showToastShort(textId);
            }
        }
    }

    /**
     * Waits one second and checks attachment again when it runs, because the fragment may have
     * been detached in the meantime.
     */
    private void showToastDelay(final int textId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && weakReference.get() != null) {
                    QGLog.d(TAG, "showToastDelay " + getResources().getText(textId));
                    if (weakReference.get() != null && weakReference.get() instanceof MainActivity) {
                        MainActivity act = (MainActivity) weakReference.get();
                        act.showToastShort(textId);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Same delay and checks as the resource variant, but shows the text as a long toast.
     */
    private void showToastDelay(final String text) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && weakReference.get() != null) {
                    QGLog.d(TAG, "showToastDelay " + text);
                    if (weakReference.get() instanceof MainActivity) {
                        MainActivity act = (MainActivity) weakReference.get();
                        act.showToastLong(text);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Supplied by the host through setOnBookShelfListener; both the left title button and a
     * left-to-right swipe call it, and nothing happens while it is unset.
     */
    public interface OnBookShelfListener {
        void startSettingActivity();
    }

    private onItemClickListener itemClickListener = new onItemClickListener() {
        @Override
        public void itemClick(Book iBook) {
            QGLog.e(TAG, "itemClick: " + iBook.name);
            // Only books still present in data are opened, so a stale click after a reload is
            // ignored.
            if (data.contains(iBook)) {

                if (weakReference.get() == null) {
                    return;
                }

                if (iBook.book_type == 0) {
                    cancelUpdateStatus(iBook.id_book);
                }
                if (weakReference.get().getApplicationContext() != null) {
                    BookHelper.goToCoverOrRead(weakReference.get().getApplicationContext(), weakReference.get(), iBook);
                }
            }
        }
    };

    private onItemLongClickListener itemLongClickListener = new onItemLongClickListener() {

        @Override
        public void itemLongClick(Book iBook) {
            QGLog.e(TAG, "itemLongClick: " + iBook.name);

        }
    };

    public interface onItemClickListener {
        void itemClick(Book iBook);
    }

    public interface onItemLongClickListener {
        void itemLongClick(Book iBook);
    }

    /**
     * Every stored book is queued with the download service; then, if the service is known, its
     * unfinished tasks are copied into downloadingBooks.
     */
    private void getDownLoadBookList() {
        //从数据库中拿到上次书架中正在下载的书籍,并从第一章开始加入到下载任务中
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(getContext());
        }

        ArrayList<Book> books = mBookDaoHelper.getBooksOnLineList();
        addBookToService(books);
        if (downloadService != null) {
//            得到已将添加到下载服务的任务，同步到UI
            ArrayList<Book> downBooks = downloadService.getDownloadTaskNoFinish();
            if (downloadingBooks != null && downBooks != null) {
                downloadingBooks.clear();
                downloadingBooks.addAll(downBooks);
            }
        }
    }

    /**
     * Queues each book through BookHelper with this fragment as the callback; an empty list queues
     * nothing.
     */
    private void addBookToService(ArrayList<Book> books) {

        int count = books.size();
        for (int i = 0; i < count; i++) {
            Book book = books.get(i);
            BookHelper.addDownBookTask(getActivity(), book, this, true);
        }
    }

    /**
     * Only an Activity context sets weakReference; the host activity must implement
     * FragmentCallback, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof Activity) {
            weakReference = new WeakReference<>((Activity) context);
            fragmentCallback = (FragmentCallback) weakReference.get();
        }
    }

    /**
     * Relies on onAttach having set weakReference. The adapter is created here over data, and the
     * service is taken from the application if one is already running.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (weakReference.get() == null) {
            weakReference = new WeakReference<>(getActivity());
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        mBookListAdapter = new BookListAdapter(getContext(), data);
//        如果DownloadService已启动/
        downloadService = QuApplication.getDownloadService();

        mBookListAdapter.setOnClickListener(this);
        mBookListAdapter.setOnLongClickListener(this);
    }

    /**
     * Three books per row. A tap on empty grid space leaves selection mode and refreshes the
     * adapter.
     */
    private void initRecycleView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(weakReference.get(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mBookListAdapter);

        mRecyclerView.setOnQuRecyclerViewListener(new QuRecyclerView.OnQuRecyclerViewListener() {
            @Override
            public void onLeftSlide() {

            }

            @Override
            public void onEmptyClick() {
                if (isDeleteState) {
                    setDeleteState(false, true);
                }
            }
        });
    }

    /**
     * ButterKnife.bind must come first, since initRecycleView and the typeface calls use the bound
     * fields.
     */
    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_shelf, container, false);
        ButterKnife.bind(this, view);
        initRecycleView();
        tv_middle.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
        tv_right.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
        tv_delete_done.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
        tv_cache.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
        tv_delete.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
        tv_text_desc.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
//                书籍更新逻辑
                if (NetworkUtils.NETWORK_TYPE != -1) {

                    // A request is sent only when NETWORK_TYPE is not -1 and more than
                    // PULL_REFRESH_DELAY has passed since the last check ended. For example, a
                    // check that ended at 10,000 ms and a pull at 35,000 ms give a gap of 25,000,
                    // which is not over 30,000, so the spinner is stopped and the no-update toast
                    // is shown.
                    long startRefreshTime = System.currentTimeMillis();
                    if ((startRefreshTime - loadDataFinishTime) > PULL_REFRESH_DELAY) {
                        swipeRefreshLayout.setRefreshing(true);
                        mRecyclerView.setClickable(false);
                        checkUpdateTask();
                        QGLog.i("FragmentBookShelf", "checkBookUpdate 刷新间隔大于30秒请求数据");
                    } else {
                        showToast(R.string.main_update_no_new);
                        swipeRefreshLayout.setRefreshing(false);
                        mRecyclerView.setClickable(true);
                        QGLog.i("FragmentBookShelf", "checkBookUpdate 刷新间隔小于30秒不请求数据");
                    }
                } else {
                    // Without a network, a delayed error toast is shown and the spinner is stopped
                    // at once.
                    showToastDelay(R.string.main_refresh_net_error);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (mRecyclerView != null) {
                            mRecyclerView.setClickable(true);
                        }
                    }
                }
            }
        });

        // A right-to-left swipe on the shelf opens the book store; a left-to-right swipe acts like
        // the left title button.
        rl_book_shelf.setOnBookShelfRelativeLayoutListener(new BookShelfRelativeLayout.OnBookShelfRelativeLayoutListener() {
            @Override
            public void rightToLeftSlide() {
                startActivity(new Intent(getActivity(), BookStoreActivity2.class));
            }

            @Override
            public void leftToRightSlide() {
                if (onBookShelfListener != null) {
                    onBookShelfListener.startSettingActivity();
                }
            }
        });

        // The guide stub is kept and inflated only when the guide is first needed; a guide
        // inflated in an earlier view is dropped.
        shelf_guide_view_layout = view.findViewById(R.id.shelf_guide_view_layout);
        shelf_guide_view = null;

        return view;
    }

    /**
     * Registers this fragment with the activity's FrameBookHelper before initDownUpdateService and
     * clickNotification run, so callbacks from those calls reach it. clickNotification receives
     * the intent the activity was started with. The list is then loaded.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fragmentCallback != null) {
            fragmentCallback.frameHelper();
        }

        if (weakReference.get() == null) {
            weakReference = new WeakReference<>(getActivity());
        }
        if (frameBookHelper == null && weakReference.get() instanceof MainActivity) {
            frameBookHelper = ((MainActivity) weakReference.get()).frameBookHelper;
        }

        if (frameBookHelper != null) {
            frameBookHelper.setBookUpdate(this);
            frameBookHelper.setDownLoadState(this);
            frameBookHelper.setDownNotify(this);
            frameBookHelper.setNotification(this);
            frameBookHelper.initDownUpdateService();
            frameBookHelper.clickNotification(weakReference.get().getIntent());
            frameBookHelper.setBookChanged(this);
        }

        updateUI();
    }

    /**
     * Any exception here, including one from super.onResume, is printed and swallowed. The guide
     * flag key includes the app version code, so the guide shows again after each version change
     * until it is closed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            QGLog.i("shuaxin", "onResume");

            updateUI();
            freshBooks();
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(QuApplication.applicationContext);
            if (!sharedPreferences.getBoolean(QuApplication.versionCode + "_shelf_guide", false)) {
                showGuide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The connection bound by reStartDownloadService goes with the fragment; the started
        // service keeps running.
        if (scBound) {
            scBound = false;
            getActivity().unbindService(sc);
        }
        super.onDestroy();
    }

    /**
     * The stub is inflated once per view; later calls reuse the inflated guide and only reset its
     * close listener. Closing hides the guide and stores the flag that onResume checks.
     */
    private void showGuide() {
        if (shelf_guide_view == null) {
            shelf_guide_view = shelf_guide_view_layout.inflate();
            shelf_guide_close = shelf_guide_view.findViewById(R.id.shelf_guide_close);
        }
        if (shelf_guide_close != null) {
            shelf_guide_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shelf_guide_view != null) {
                        shelf_guide_view.setVisibility(View.GONE);
                        sharedPreferences.edit().putBoolean(QuApplication.versionCode + "_shelf_guide", true).apply();
                    }
                }
            });
        }
    }

    /**
     * A missing service is restarted and bound, and the list reload then happens in
     * onServiceConnected; otherwise the reload runs now.
     */
    public void freshBooks() {

        if (mBookListAdapter != null && downloadService != null) {
            mBookListAdapter.setDownloadService(downloadService);
        }

        if (downloadService == null) {
            reStartDownloadService(getActivity());
        } else {
            getDownLoadBookList();
        }
    }

    //    当DownloadService已经销毁时重新启动downloadService
    private void reStartDownloadService(Activity context) {
        // The dialog is cancelable; one left by an earlier restart is dismissed first. startService
        // comes before bindService so the service keeps running after unbinding.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(context, "", "重启服务中....", true, true);
        Intent intent = new Intent();
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
        scBound = true;
        // downloadService still holds whatever it had before the restart; the adapter gets the
        // bound service in onServiceConnected.
        if (mBookListAdapter != null) {
            mBookListAdapter.setDownloadService(downloadService);
        }
    }

    /**
     * Fills in the DAO and the update map only if they are not set yet, so repeated calls keep the
     * existing ones.
     */
    @Override
    protected void initData() {
        if (weakReference.get() == null) {
            weakReference = new WeakReference<>(getActivity());
        }
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(getContext());
        }
        if (bookUpdateMaps == null) {
            bookUpdateMaps = new ArrayMap<>();
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * Queues one update task covering every stored book. With no books or no update service, the
     * spinner stops at once, since no task is queued to report back.
     */
    private void checkUpdateTask() {
        if (frameBookHelper != null) {
            CheckNovelUpdateService updateService = frameBookHelper.getUpdateService();
            if (mBookDaoHelper.getBooksCount() > 0 && updateService != null) {
                ArrayList<Book> list = mBookDaoHelper.getBooksList();
                updateService.addTask(BookHelper.getBookUpdateTaskData(list, this));
            } else if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
                if (mRecyclerView != null) {
                    mRecyclerView.setClickable(true);
                }
            }
        }
    }

    /**
     * The time is taken before the toast and redraw, so the 30-second refresh gap counts from when
     * the result arrived; it is also saved under bookshelf_update_time. The list is redrawn only
     * when the result has at least one item.
     */
    @Override
    public void onSuccess(BookUpdateResult result) {
        //  如果加载完成后再次下拉刷新需要把最新的刷新时间记录下来
        loadDataFinishTime = System.currentTimeMillis();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            if (mRecyclerView != null) {
                mRecyclerView.setClickable(true);
            }
        }

        bookShelfUpdateTime = System.currentTimeMillis();

        if (weakReference.get() != null) {
            TimeUtils.setLongPreferences(weakReference.get().getApplicationContext(), "bookshelf_update_time", bookShelfUpdateTime);
        }

        onUpdateSuccessToast(result);

        if (result != null && result.items != null && result.items.size() > 0) {
            updateUI(result);
        }
    }

    /**
     * Records the finish time as onSuccess does, so a failed check also starts the 30-second gap.
     */
    @Override
    public void onException(Exception e) {
        QGLog.e(TAG, "checkUpdateTask: onException");
        loadDataFinishTime = System.currentTimeMillis();
        showToastDelay(R.string.main_refresh_net_error);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            if (mRecyclerView != null) {
                mRecyclerView.setClickable(true);
            }
        }
    }

    /**
     * Counts items that have an id and a positive update_count. For example, counts 3, 0 and 2 for
     * three books give newsCount 2 and two entries in hasUpdateList. A null result, null items or
     * a zero count all give the no-update toast.
     */
    protected void onUpdateSuccessToast(BookUpdateResult result) {
        int newsCount = 0;
        ArrayList<BookUpdate> hasUpdateList = new ArrayList<>();
        if (result != null && result.items != null) {
            ArrayList<BookUpdate> bookUpdates = result.items;
            int size = bookUpdates.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    BookUpdate item = bookUpdates.get(i);
                    //  应该是拿到有更新的书籍
                    if (!TextUtils.isEmpty(item.id_book) && item.update_count > 0) {
                        bookUpdateMaps.put(item.id_book, item);
                        newsCount++;
                        hasUpdateList.add(item);
                    }
                }
            }

            if (newsCount == 0) {
                showToastDelay(R.string.main_update_no_new);
            } else {
                showMoreToast(newsCount, hasUpdateList);
            }
        } else {
            showToastDelay(R.string.main_update_no_new);
        }
    }

    /**
     * The named book is the first one in hasUpdateList, looked up in the database; if it is
     * missing or has no name, no toast is shown. With several books, counts 3 and 2 give a book
     * count of 2 and a chapter total of 5 in the text.
     */
    private void showMoreToast(int newsCount, ArrayList<BookUpdate> hasUpdateList) {
        //  toast文字
        StringBuffer toastToUser = new StringBuffer();
        String book_name = null;
        BookUpdate bookUpdate = hasUpdateList.get(0);
        Book book = mBookDaoHelper.getBook(bookUpdate.id_book, 0);
        if (book != null && !TextUtils.isEmpty(book.name)) {
            book_name = book.name;
        }
        if (weakReference.get() != null && book_name != null && !TextUtils.isEmpty(book_name)) {
            if (newsCount == 1) {
                toastToUser.append("《").append(book_name).append(getSelfString(weakReference.get().getApplicationContext(), R.string.mian_more_toast_update_count)).append(bookUpdate.update_count).append(getSelfString(weakReference.get().getApplicationContext(), R.string.mian_more_toast_update_count_last));
                showToastDelay(toastToUser.toString());
            } else {
                //  有几本书更新
                int update_size = hasUpdateList.size();
                int total_update_count = 0;
                for (int i = 0; i < update_size; i++) {
                    total_update_count += hasUpdateList.get(i).update_count;
                }
                toastToUser.append("《").append(book_name).append(getSelfString(weakReference.get().getApplicationContext(), R.string.mian_more_toast_update_count_more)).append(update_size).append(getSelfString(weakReference.get().getApplicationContext(), R.string.mian_more_toast_update_count_center)).append(total_update_count).append(getSelfString(weakReference.get().getApplicationContext(), R.string.mian_more_toast_update_count_last));
                showToastDelay(toastToUser.toString());
            }
        }

    }

    /**
     * Returns an empty string when the fragment is detached, the context is null or the resource
     * is missing, so the toast text is built from the remaining parts.
     */
    private String getSelfString(Context context, int mark) {
        String string = "";
        if (!isAdded() || context == null) {
            return "";

        }
        try {
            string = context.getResources().getString(mark);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Enters selection mode: the adapter shows selection, the bottom bar and the delete panel
     * appear with a count of the current checks, and the title bar hides.
     */
    @Override
    public void onLongClickItem(View view) {
        mBookListAdapter.updateDeleteState(true);
        isDeleteState = true;
        if (rl_bottom != null) {
            rl_bottom.setVisibility(View.VISIBLE);
        }
        if (fl_delete != null) {
            fl_delete.setVisibility(View.VISIBLE);
//        初始化选中个数
            setDeleteNum();
        }
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * The count comes from the adapter's checked books and is formatted into text_selected_num,
     * which is then parsed as HTML.
     */
    private void setDeleteNum() {
        if (tv_delete_num != null) {
            Spanned spanned = Html.fromHtml(getString(R.string.text_selected_num, mBookListAdapter.getCheckedBooks().size()));
            tv_delete_num.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            tv_delete_num.setText(spanned);
        }
    }

    /**
     * The binder attaches this to six views. tv_right and tv_go_bookstore both open the book
     * store, and tv_cache starts a download from the first chapter for each checked book.
     */
    @OnClick({R.id.iv_left, R.id.tv_go_bookstore, R.id.tv_delete_done, R.id.tv_cache, R.id.tv_delete, R.id.tv_right})
    public void OnItemClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                if (onBookShelfListener != null) {
                    onBookShelfListener.startSettingActivity();
                }
                break;
            case R.id.tv_right:
            case R.id.tv_go_bookstore:
                startActivity(new Intent(getActivity(), BookStoreActivity2.class));
                break;
            case R.id.tv_delete_done:
                setDeleteState(false, true);
                break;
            case R.id.tv_cache:
                if (mBookListAdapter != null) {
                    ArrayList<Book> checkedBooks = mBookListAdapter.getCheckedBooks();
                    if (!checkedBooks.isEmpty()) {
                        for (Book book : checkedBooks) {
                            startDownloadOneBook(book, true);
                        }
                    }
                }
                break;
            case R.id.tv_delete:
                deleteConfirmDialog();
                break;
        }
    }

    /**
     * When fromStartIndex is true, index 0 is always used. Otherwise the stored book's sequence is
     * used, or the given book's when it is not stored, clamped at 0: a sequence of -1 gives 0 and
     * 12 gives 12. The flag written is the opposite of fromStartIndex.
     */
    public void startDownloadOneBook(Book book, boolean fromStartIndex) {
        Book storedBook = mBookDaoHelper.getBook(book.id_book, 0);
        //  DOTO 此处需要根据按钮的点击状态重置下载索引
        int downIndex = fromStartIndex ? 0 : Math.max(storedBook == null ? book.sequence : storedBook.sequence, 0);
        BookHelper.startDownBookTask(getActivity(), book, fromStartIndex ? 0 : downIndex);
        QGLog.i("test", "startDownloadOneBook -->downIndex  = " + downIndex + " , fromStartIndex = " + fromStartIndex);
        BookHelper.writeDownIndex(getActivity(), book.id_book, !fromStartIndex, downIndex);
    }

    /**
     * Copies the adapter's checked books into checkedBooks, so the worker thread works on its own
     * list rather than the adapter's.
     */
    private void deleteBooks() {
        if (mBookListAdapter != null) {
            checkedBooks.clear();
            int size = mBookListAdapter.getCheckedBooks().size();
            for (int i = 0; i < size; i++) {
                checkedBooks.add(mBookListAdapter.getCheckedBooks().get(i));
            }
            if (checkedBooks.isEmpty()) {
                showToast(R.string.text_delete_no);
            } else {
                deleteBooks(checkedBooks);
            }
        }
    }

    /**
     * The bottom views and the title are used without null checks, so this must run only while the
     * view is bound.
     */
    public void setDeleteState(boolean deleteState, boolean notify) {
        mBookListAdapter.updateDeleteState(deleteState, notify);
        isDeleteState = deleteState;
        rl_bottom.setVisibility(View.GONE);
        fl_delete.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Statistics and the database delete run off the calling thread, and the refresh goes back
     * through handler. Every id is collected first and deleted in one call.
     */
    private void deleteBooks(final ArrayList<Book> deleteBooks) {
        final int size = deleteBooks.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] book_ids = new String[size];
                for (int i = 0; i < deleteBooks.size(); i++) {
                    Book book = deleteBooks.get(i);
                    book_ids[i] = book.id_book;
                    StatServiceUtils.statDeleteBook(QuApplication.applicationContext, book.id_book);
                }

                if (mBookDaoHelper != null) {
                    mBookDaoHelper.deleteBook(book_ids);
                }

                handler.obtainMessage(REFRESH_DATA_AFTER_DELETE).sendToTarget();
            }
        }).start();
    }


    private void notifyBookListView() {
        if (mBookListAdapter != null) {
            mBookListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onTaskStart(String book_id) {
        notifyBookListView();
    }

    /**
     * Refreshes at most once per second of finished chapters. With time at 5,000 ms, finishes at
     * 5,400 and 6,200 skip the first and refresh on the second.
     */
    @Override
    public void onChapterDownFinish(String book_id, int sequence) {
        if (System.currentTimeMillis() - time > 1000) {
            time = System.currentTimeMillis();
            notifyBookListView();
        }
    }

    @Override
    public void onChapterDownFailed(String book_id, int sequence) {
        notifyBookListView();
    }

    @Override
    public void onChapterDownFailedNeedLogin() {

    }

    /**
     * When the task is FINISH, the first matching book is removed from booksOnLine and a toast
     * shows the book name; the list refreshes either way. The book read from the database supplies
     * the id and the name.
     */
    @Override
    public void onTaskFinish(String book_id) {
        Book book = mBookDaoHelper.getBook(book_id, 0);
        if (getService().getDownBookTask(book_id) != null && getService().getDownBookTask(book_id).state == BookListAdapter.DownloadState.FINISH) {
            int size = booksOnLine.size();
            for (int i = 0; i < size; i++) {
                Book b = booksOnLine.get(i);
                if (b.id_book.equals(book.id_book)) {
                    booksOnLine.remove(i);
                    break;
                }
            }
            Toast.makeText(QuApplication.applicationContext, book.name + "缓存完成", Toast.LENGTH_SHORT).show();
        }
        notifyBookListView();
    }

    @Override
    public void onOffLineFinish() {
        QGLog.i(TAG, "onOffLineFinish =");
    }

    @Override
    public void refreshUI() {
    }

    /**
     * Falls back to the service held by the application when this fragment has none yet.
     */
    public DownloadService getService() {
        if (downloadService == null) {
            downloadService = QuApplication.getDownloadService();
        }
        return downloadService;
    }


    /**
     * Writes a Book carrying only the id and update_status 0 through updateBook, and marks the id
     * false in updateBooks for the next adapter refresh.
     */
    private void cancelUpdateStatus(String id_book) {
        Book book = new Book();
        book.id_book = id_book;
        book.update_status = 0;
        updateBooks.put(id_book, false);
        mBookDaoHelper.updateBook(book);
    }

    /**
     * Runs the delete refresh and the empty-view toggles on the handler's thread.
     */
    public class UiHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_AFTER_DELETE:
                    refreshDeletedData();
                    break;
                case NO_BOOK_DATA_VIEW_SHOW:
                    noBookDataViewShow();
                    break;
                case NO_BOOK_DATA_VIEW_GONE:
                    noBookDataViewGone();
                    break;
            }
        }
    }

    /**
     * Shows the empty placeholder, stops any running refresh and re-enables clicks before hiding
     * the refresh layout.
     */
    private void noBookDataViewShow() {
        if (bookshelf_empty != null) {
            bookshelf_empty.setVisibility(View.VISIBLE);
        }
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                if (mRecyclerView != null) {
                    mRecyclerView.setClickable(true);
                }
            }
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    private void noBookDataViewGone() {
        if (bookshelf_empty != null) {
            bookshelf_empty.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    //  删除书籍后需要处理的数据
    public void refreshDeletedData() {
        // notify is false because updateUI refreshes the adapter right after; checkDataIsEmpty
        // then toggles the empty view for the shrunken list.
        setDeleteState(false, false);
        updateUI();
        checkDataIsEmpty();
    }

    private void updateUI() {
        updateUI(null);
    }

    //  更新列表
    private void updateUI(BookUpdateResult result) {
        // Reloads data first. The adapter is created only if it is missing; otherwise every book's
        // update and download flags are recomputed and handed to the adapter before a full
        // refresh.
        getBookFromDB();

        if (mBookListAdapter == null) {
            mBookListAdapter = new BookListAdapter(getContext(), data);
        } else {
            for (int i = 0; i < booksOnLine.size(); i++) {
                Book book = booksOnLine.get(i);
                setUpdateState(book);
                setDownloadState(book);
            }
            mBookListAdapter.setUpdateBooks(updateBooks);
            mBookListAdapter.setDownloadBooks(downloadBooks);
            mBookListAdapter.notifyDataSetChanged();
        }
    }

    //  设置更新状态
    public void setUpdateState(final Book book) {
        // A null book leaves the map unchanged; any update_status other than 1 counts as no
        // update.
        if (book != null) {
            if (book.update_status == 1) {
                updateBooks.put(book.id_book, true);
            } else {
                updateBooks.put(book.id_book, false);
            }
        }
    }

    /**
     * The state is computed through BookHelper from the book and its downloaded count; only FINISH
     * is stored as true.
     */
    public void setDownloadState(Book book) {
        if (weakReference.get() == null) {
            weakReference = new WeakReference<>(getActivity());
        }
        if (book != null) {
            BookListAdapter.DownloadState downloadState = BookHelper.getInitDownstate(weakReference.get(), book, BookHelper.getDownCount(weakReference.get(), book));
            if (downloadState == BookListAdapter.DownloadState.FINISH) {
                downloadBooks.put(book.id_book, true);
            } else {
                downloadBooks.put(book.id_book, false);
            }

        }
    }

    //  获取数据
    private void getBookFromDB() {
        // When Constants.book_list_sort_type is 0 the list is sorted with MultiComparator; any
        // other value sorts by read time. A non-empty list gets an extra Book with book_type 10
        // appended to data; an empty database leaves data empty.
        ArrayList<Book> books = mBookDaoHelper.getBooksOnLineList();
        //  books来自数据库
        booksOnLine.clear();
        booksOnLine.addAll(books);
        data.clear();
        if (!booksOnLine.isEmpty()) {
            if (Constants.book_list_sort_type == 0) {
                Collections.sort(booksOnLine, new FrameBookHelper.MultiComparator());
            } else {
                Collections.sort(booksOnLine, new FrameBookHelper.ReadTimeComparator());
            }
            data.addAll(booksOnLine);
            Book add_tag = new Book();
            add_tag.book_type = 10;
            data.add(add_tag);
        }

        checkDataIsEmpty();
    }

    /**
     * With no checked books, only a toast is shown. Both dialog buttons return early once the
     * fragment is detached, and confirm deletes before dismissing.
     */
    private void deleteConfirmDialog() {
        ArrayList<Book> checkedBooks = mBookListAdapter.getCheckedBooks();
        if (checkedBooks.isEmpty()) {
            showToast(R.string.text_delete_no);
        } else {
            final MyDialog myDialog = new MyDialog(getActivity(), R.layout.layout_delete_confirm, Gravity.BOTTOM);
            TextView tv_delete_confirm = myDialog.findViewById(R.id.tv_delete_confirm);
            TextView tv_delete_cancel = myDialog.findViewById(R.id.tv_delete_cancel);
            TextView tv_title = myDialog.findViewById(R.id.tv_title);
            tv_title.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_delete_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdded()) {
                        return;
                    }
                    if (myDialog != null && myDialog.isShowing()) {
                        deleteBooks();
                        myDialog.dismiss();

                    }
                }
            });
            tv_delete_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdded()) {
                        return;
                    }
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
            });
            myDialog.show();
        }
    }

    /**
     * The visibility change is posted through handler rather than done here, so it runs after the
     * current call finishes.
     */
    private void checkDataIsEmpty() {
        if (mBookListAdapter != null) {
            int size = mBookListAdapter.getItemCount();//注意此处是包含添加图标时的
            if (size == 0) {
                handler.obtainMessage(NO_BOOK_DATA_VIEW_SHOW).sendToTarget();
            } else {
                handler.obtainMessage(NO_BOOK_DATA_VIEW_GONE).sendToTarget();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off the settings shortcut.
     */
    public void setOnBookShelfListener(OnBookShelfListener l) {
        onBookShelfListener = l;
    }

}

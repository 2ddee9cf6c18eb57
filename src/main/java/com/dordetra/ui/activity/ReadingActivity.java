/*
 * Shows one book's chapters in a page view and keeps the reading position, theme, orientation and
 * window flags in step with stored preferences. At creation it copies preferences into static
 * Constants, builds one ReadStatus object, and shares it with the application, NovelHelper,
 * ReadDataFactory and the page view. getSavedState fills the chapter sequence, offset and book
 * from saved state or intent extras, and initBookState corrects them against the shelf database.
 * initView then wires the page view, factory and helper to each other before getBookContent asks
 * the factory for the chapter. Callbacks from those objects redraw pages, move between chapters,
 * start the clock ticker and prefetch up to five following chapters on a background task.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.DataService;
import com.dordetra.http.DataServiceNew;
import com.dordetra.manager.OwnNativeAdManager;
import com.dordetra.read.AutoReadMenu;
import com.dordetra.read.IReadDataFactory;
import com.dordetra.read.NovelHelper;
import com.dordetra.read.ReadDataFactory;
import com.dordetra.read.ReadSettingView;
import com.dordetra.read.ReadStatus;
import com.dordetra.read.page.CallBack;
import com.dordetra.read.page.PageInterface;
import com.dordetra.read.page.PageView;
import com.dordetra.util.BaseAsyncTask;
import com.dordetra.util.BookHelper;
import com.dordetra.util.QGLog;
import com.dordetra.util.ResourceUtil;
import com.dordetra.util.SharedPreferencesUtils;
import com.dordetra.util.StatServiceUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Implements the listener interfaces of its collaborators, so the page view, NovelHelper, data
 * factory and settings panel all call back into this activity. Most callbacks only forward to a
 * private helper below.
 */
public class ReadingActivity extends FrameActivity
        implements View.OnClickListener, NovelHelper.OnHelperCallBack, CallBack,
        IReadDataFactory.ReadDataListener, ReadSettingView.OnReadSettingListener {
    private static final String TAG = "ReadingActivity";

    public static final int ERROR = 7;
    /**
     * Request codes passed to dataFactory.getChapterByLoading. This class itself passes only
     * MSG_LOAD_CUR_CHAPTER, when opening the book, and MSG_JUMP_CHAPTER, when jumping by progress.
     */
    public static final int MSG_LOAD_CUR_CHAPTER = 0;
    public static final int MSG_LOAD_PRE_CHAPTER = 1;
    public static final int MSG_LOAD_NEXT_CHAPTER = 2;
    public static final int MSG_SEARCH_CHAPTER = 3;

    public static final int MSG_CHANGE_SOURCE = 4;
    public static final int MSG_JUMP_CHAPTER = 6;
    /**
     * Passed through unchanged to NovelHelper.addOptionMark when a bookmark is toggled.
     */
    private static final int font_count = 50;
    long stampTime = 0;
    /**
     * Running total that only grows, through addTextLength.
     */
    int readLength = 0;
    private int current_mode;
    private SharedPreferences sp;
    private SharedPreferences modeSp;
    /**
     * Set in onDestroy so that the clock ticker stops reposting itself at its next run. initTime
     * clears it again.
     */
    private boolean mTimerStopped = false;
    /**
     * While true, setOrientation changes neither the requested orientation nor
     * Constants.IS_LANDSCAPE.
     */
    private boolean screen_moding = false;
    private int versionCode;
    private boolean isSubed;
    private RelativeLayout novel_head_options;
    private AutoReadMenu auto_menu;
    private ImageView novel_option_mark;
    private ImageView reading_back;
    private FrameLayout novel_basePageView;
    private PageInterface pageView;
    /**
     * True until the first onPause. Together with Constants.IS_LANDSCAPE it decides whether
     * onCreate, onNewIntent and onResume build and refresh the page.
     */
    private boolean isFromCover = true;
    private boolean is_dot_orientation = false;
    private Runnable mTicker;
    private Calendar mCalendar;
    private Resources resources;
    private NovelDownloader mNovelLoader;
    /**
     * Android DateFormat pattern: unpadded hour of day and two-digit minutes, so 09:05 is shown as
     * 9:05 on the page clock.
     */
    private static final String mFormat = "k:mm";
    private CharSequence time_text;
    private RelativeLayout reading_content;
    private IReadDataFactory dataFactory;
    private ReadSettingView readSettingView;
    private boolean isSourceListShow;
    private NovelHelper myNovelHelper;
    private Animation menuDownInAnimation;
    private Animation menuUpOutAnimation;
    /**
     * The single reading-state object. The page view, helper, factory and application all read and
     * write it, so position fields changed here are seen by all of them.
     */
    private ReadStatus readStatus;

    private OwnNativeAdManager ownNativeAdManager;

    private int autoSpeed;

    private BookDaoHelper mBookDaoHelper;

    /**
     * Foreground and activity flags. onStop clears actNovelRunForeground, and onResume restores
     * both unless the rest dialog is showing.
     */
    private boolean isAcvNovelActive = true;
    private boolean isRestDialogShow = false;
    private boolean actNovelRunForeground = true;
    public static final int NEED_LOGIN = 8;

    /**
     * Holds the activity only weakly. It also carries the clock ticker Runnable posted by
     * initTime.
     */
    private Handler handler = new UiHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QGLog.i(TAG, "onCreate");
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Reading settings go into static Constants that other classes read. A page_mode of 3
        // turns on slide-up paging, which later makes the code call pageView.getChapter instead of
        // drawing the current and next pages.
        Constants.isFullWindowRead = sp.getBoolean("read_fullwindow", true);
        Constants.PAGE_MODE = sp.getInt("page_mode", 0);
        Constants.isSlideUp = (Constants.PAGE_MODE == 3);

        versionCode = QuApplication.versionCode;

        // A new ReadStatus is made on every creation and registered with the application, so the
        // application always holds the state of the latest reading session.
        readStatus = new ReadStatus(getApplicationContext());
        QuApplication.getQuApplication().setReadStatus(readStatus);

        autoSpeed = readStatus.autoReadSpeed();

        // The helper needs readStatus, and it must exist before getSavedState, which can build the
        // factory with it.
        myNovelHelper = new NovelHelper(getApplicationContext(), this, readStatus);
        myNovelHelper.setOnHelperCallBack(this);

        // The order matters. initWindow reads sp and sets screen metrics. setOrientation may
        // request landscape and set IS_LANDSCAPE, which the check below reads. getSavedState must
        // fill readStatus.book before initBookState uses it.
        initWindow();
        setOrientation();
        getSavedState(savedInstanceState);

        // On a restore getSavedState already made the factory with the saved chapter; it is kept.
        if (dataFactory == null) {
            dataFactory = new ReadDataFactory(getApplicationContext(), this, readStatus, myNovelHelper);
            dataFactory.setReadDataListener(this);
        }

        // The page is built unless this is the first start and landscape was just requested. In
        // that case the orientation change that follows builds it.
        if (!isFromCover || !Constants.IS_LANDSCAPE) {
            // The layout must be set before initView looks up its views. initView must run before
            // getBookContent, because initView hands the page view to the factory that the load
            // will draw into.
            this.setContentView(R.layout.reading_page);
            initBookState();
            initView();
            initListener();
            getBookContent();

            // Restarts the download service when the application holds none.
            if (QuApplication.getDownloadService() == null) {
                BookHelper.reStartDownloadService(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QGLog.d(TAG, "onNewIntent:");

        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Constants.isFullWindowRead = sp.getBoolean("read_fullwindow", true);
        Constants.PAGE_MODE = sp.getInt("page_mode", 0);
        Constants.isSlideUp = (Constants.PAGE_MODE == 3);

        versionCode = QuApplication.versionCode;

        readStatus = new ReadStatus(getApplicationContext());
        QuApplication.getQuApplication().setReadStatus(readStatus);

        autoSpeed = readStatus.autoReadSpeed();

        myNovelHelper = new NovelHelper(getApplicationContext(), this, readStatus);
        myNovelHelper.setOnHelperCallBack(this);

        initWindow();
        setOrientation();
        getSavedState(intent.getExtras());

        dataFactory = new ReadDataFactory(getApplicationContext(), this, readStatus, myNovelHelper);
        dataFactory.setReadDataListener(this);

        if (!isFromCover || !Constants.IS_LANDSCAPE) {
            this.setContentView(R.layout.reading_page);
            initBookState();
            initView();
            initListener();
            getBookContent();

            if (QuApplication.getDownloadService() == null) {
                BookHelper.reStartDownloadService(this);
            }
        }
    }

    /**
     * Resolves whether the book is on the shelf and keeps the sequence inside the known chapter
     * range. Example: with id_last_chapter_serial_number 120 and sequence 130, 131 > 120, so
     * sequence becomes 119. A sequence of -5 becomes -1, the lowest position, which refreshPage
     * draws without a footer.
     */
    private void initBookState() {
        mBookDaoHelper = BookDaoHelper.getInstance(getApplicationContext());

        // readStatus.book must already be set by getSavedState. Its id is the key for the shelf
        // lookup.
        readStatus.book_id = readStatus.book.id_book;
        isSubed = mBookDaoHelper.isBookSubed(readStatus.book_id);

        if (isSubed) {
            // For shelf books the database row replaces the passed-in book, so fields such as
            // id_last_chapter_serial_number come from storage.
            readStatus.book = mBookDaoHelper.getBook(readStatus.book_id, readStatus.book.book_type);
        }

        if (readStatus.sequence < -1) {
            readStatus.sequence = -1;
        } else {
            if (isSubed && (readStatus.sequence + 1) > readStatus.book.id_last_chapter_serial_number) {
                readStatus.sequence = readStatus.book.id_last_chapter_serial_number - 1;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (pageView != null) {
            pageView.clear();
        }
        initWindow();
        this.setContentView(R.layout.reading_page);
        QGLog.e(TAG, "onConfigurationChanged");
        initBookState();
        initView();
        initListener();
        getBookContent();
        if (QuApplication.getDownloadService() == null) {
            BookHelper.reStartDownloadService(getApplicationContext());
        }
        setMode();
        sp.getInt("content_mode", 0);

        // downloadNovel uses chapterCount to bound its prefetch.
        readStatus.chapterCount = readStatus.book.id_last_chapter_serial_number;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the position from the given bundle when there is one, otherwise from the launch
     * intent. When savedInstanceState is null, the launch intent must carry extras, because bundle
     * is used without a null check.
     */
    private void getSavedState(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        if (savedInstanceState != null) {
            readStatus.sequence = savedInstanceState.getInt("sequence", 0);
            readStatus.offset = savedInstanceState.getInt("offset", 0);
            readStatus.book = (Book) savedInstanceState.getSerializable("book");
            if (dataFactory == null) {
                dataFactory = new ReadDataFactory(getApplicationContext(), this, readStatus, myNovelHelper);
                dataFactory.setReadDataListener(this);
            }
            // Restores the chapter object saved by onSaveInstanceState into the factory, creating
            // the factory first if onCreate has not done so yet.
            dataFactory.currentChapter = (Chapter) savedInstanceState.getSerializable("currentChapter");

        } else {
            readStatus.sequence = bundle.getInt("sequence", 0);
            readStatus.offset = bundle.getInt("offset", 0);
            // An isfromnotify value of 1 clears the book's update flag in the database.
            int isFromNotify = bundle.getInt("isfromnotify", 0);
            readStatus.book = (Book) bundle.getSerializable("book");
            if (isFromNotify == 1 && readStatus.book != null) {
                cancelUpdateStatus(readStatus.book.id_book);
            }
            // book_id falls back to an empty string when no book was passed.
            readStatus.book_id = (readStatus.book == null) ? "" : readStatus.book.id_book;
        }

        // -2 is mapped to -1. Values below -2 are clamped later by initBookState.
        if (readStatus.sequence == -2) {
            readStatus.sequence = -1;
        }
    }

    /**
     * Writes a fresh Book holding only the id and update_status 0. The helper may not exist yet,
     * because getSavedState runs before initBookState.
     */
    private void cancelUpdateStatus(String id_book) {
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(this);
        }
        Book book = new Book();
        book.id_book = id_book;
        book.update_status = 0;
        mBookDaoHelper.updateBook(book);
    }

    private void setOrientation() {
        if (!screen_moding) {
            // screen_mode 1 forces portrait. Mode 2 requests landscape only if the screen is not
            // already landscape. Any other value, 3 by default, leaves orientation unchanged.
            // IS_LANDSCAPE is true only when landscape was just requested, so that an
            // orientation change follows to build the page. Nothing here runs while
            // screen_moding is set.
            if (sp.getInt("screen_mode", 3) == 1) {
                if (!is_dot_orientation) {
                    is_dot_orientation = true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Constants.IS_LANDSCAPE = false;
            } else if (sp.getInt("screen_mode", 3) == 2
                    && getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_LANDSCAPE) {
                if (!is_dot_orientation) {
                    is_dot_orientation = true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Constants.IS_LANDSCAPE = true;
            } else {
                if (!is_dot_orientation) {
                    is_dot_orientation = true;
                }
                Constants.IS_LANDSCAPE = false;
            }
        }
    }

    /**
     * Asks the factory to load the chapter at readStatus.sequence. The factory was given this
     * activity as its ReadDataListener, so the result comes back through the callbacks below.
     */
    private void getBookContent() {
        dataFactory.getChapterByLoading(MSG_LOAD_CUR_CHAPTER, readStatus.sequence);
    }

    /**
     * Screen metrics are read again on every rebuild, so after a rotation readStatus carries the
     * new width and height for page layout.
     */
    private void initWindow() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        readStatus.screenWidth = dm.widthPixels;
        readStatus.screenHeight = dm.heightPixels;
        readStatus.screenDensity = dm.density;
        readStatus.screenScaledDensity = dm.scaledDensity;
        // The "config" file holds the day/night mode string that changeMode writes.
        modeSp = getSharedPreferences("config", MODE_PRIVATE);
        if (sp.contains("novel_font_size")) {
            // Font size defaults to 18 when the preference was never saved.
            Constants.FONT_SIZE = sp.getInt("novel_font_size", 18);
        } else {
            Constants.FONT_SIZE = 18;
        }
    }

    private void initView() {
        resources = getResources();
        // Reset because the layout is new. showMenu looks the panel up again in the current layout
        // on first use.
        readSettingView = null;

        reading_content = findViewById(R.id.reading_content);
        novel_basePageView = findViewById(R.id.novel_basePageView);
        readStatus.novel_basePageView = novel_basePageView;
        // A new page view is made for each layout. The next lines link it both ways with the
        // factory and the helper, which must be done before getBookContent.
        pageView = new PageView(getApplicationContext());
        novel_basePageView.addView((View) pageView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.init(this, readStatus, myNovelHelper);

        pageView.setCallBack(this);
        pageView.setReadFactory(dataFactory);
        dataFactory.setPageView(pageView);
        myNovelHelper.setPageView(pageView);
        novel_head_options = findViewById(R.id.novel_head_options);
        // In full-window reading the header drops its margins and spans the full width.
        if (Constants.isFullWindowRead) {
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            novel_head_options.setLayoutParams(lp);

        }
        menuDownInAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_push_down_in);
        menuUpOutAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_push_up_out);

        reading_back = findViewById(R.id.novel_option_back);

        // The header stays hidden until showMenu(true).
        novel_head_options.setVisibility(View.GONE);
        novel_option_mark = findViewById(R.id.novel_option_mark_line1);

        // Applies the stored theme to the new page view. This needs modeSp from initWindow and the
        // pageView just created.
        changeMode(Constants.MODE);
        initOwnNativeAD();
    }

    private void initOwnNativeAD() {
        if (ownNativeAdManager == null) {
            ownNativeAdManager = OwnNativeAdManager.getInstance(this);
        }
    }

    private void initListener() {
        reading_back.setOnClickListener(this);
        novel_option_mark.setOnClickListener(this);
    }

    private void initTime() {
        // The ticker runs on the activity's handler; a chain started by an earlier call is removed
        // first, so only one chain runs.
        handler.removeCallbacks(mTicker);
        mTimerStopped = false;
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mTicker =
                new Runnable() {
                    public void run() {
                        // The chain ends at the first run after mTimerStopped is set or pageView
                        // becomes null, because the task is then not posted again.
                        if (!mTimerStopped && pageView != null) {
                            mCalendar.setTimeInMillis(System.currentTimeMillis());
                            try {
                                if (pageView != null) {
                                    time_text = DateFormat.format(mFormat, mCalendar);
                                    pageView.freshTime(time_text);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            long now = SystemClock.uptimeMillis();
                            // Schedules the next tick about 30 seconds later on a whole second of
                            // uptime. Example: now 125,400 gives 30,000 - 400 = 29,600, so next is
                            // 155,000.
                            long next = now + (30000 - now % 1000);
                            handler.postAtTime(mTicker, next);
                        }
                    }
                };
        // The first run is immediate, so the clock shows at once.
        mTicker.run();
    }

    /**
     * Only the footer flag is updated here. The footer is off only for sequence -1.
     */
    private void refreshPage() {
       if (readStatus.sequence == -1) {
            readStatus.isCanDrawFootView = false;
        } else {
            readStatus.isCanDrawFootView = true;
        }
    }

    /**
     * Prefetches at most five chapters after the current one, after cancelling any prefetch still
     * running. Example: chapterCount 100 and sequence 97 give max 2, so two chapters are fetched.
     * With sequence 99, max is 0 and nothing starts.
     */
    private void downloadNovel() {
        if (mNovelLoader != null && mNovelLoader.getStatus() == AsyncTask.Status.RUNNING) {
            mNovelLoader.cancel(true);
        }
        int num = 5;
        int max = readStatus.chapterCount - 1 - readStatus.sequence;
        if (max > 0) {
            num = (max < num) ? max : num;
            mNovelLoader = new NovelDownloader();
            mNovelLoader.execute2(num);
        }
    }

    public void searchChapterCallBack() {
    }

    /**
     * Closes the menu and stops prefetching before leaving. Only books of book_type 0 open the
     * catalog, with request code 1, which onActivityResult handles.
     */
    private void openCategoryPage() {
        if (readStatus.isMenuShow) {
            showMenu(false);
        }

        if (mNovelLoader != null && mNovelLoader.getStatus() == AsyncTask.Status.RUNNING) {
            mNovelLoader.cancel(true);
        }

        if (readStatus.book.book_type == 0) {
            Intent intent = new Intent(this, ActivityCatalogBookMark.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", readStatus.book);
            bundle.putString("book_id", readStatus.book_id);
            bundle.putInt("sequence", readStatus.sequence);
            bundle.putBoolean("fromCover", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
            overridePendingTransition(
                    R.anim.activity_left_in,
                    R.anim.activity_left_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.novel_option_back:
                finish();
                break;
            case R.id.novel_option_mark_line1:

                // A bookmark needs the book on the shelf, so an unshelved book is inserted first,
                // and RESULT_OK is set when the insert succeeds.
                if (!mBookDaoHelper.isBookSubed(readStatus.book_id)) {
                    if (mBookDaoHelper.insertBook(readStatus.book)) {
                        // dataFactory.currentChapter must be loaded by now, because its id is read
                        // without a null check.
                        StatServiceUtils.statAddBook(this, dataFactory.currentChapter.id_book);
                        setResult(RESULT_OK);
                    }
                }

                int result = myNovelHelper.addOptionMark(mBookDaoHelper, dataFactory, novel_option_mark, font_count,
                        resources, readStatus.book.book_type);
                StatServiceUtils.statReadPageMark(this, dataFactory.currentChapter.id_book, dataFactory.currentChapter.id_chapter);
                // addOptionMark returns 0 on failure, 1 when a mark was added and 2 when one was
                // removed. Other values show nothing.
                switch (result) {
                    case 0:
                        showToastShort(resources.getString(R.string.add_mark_fail));
                        break;
                    case 1:
                        // Marks the book as shelved, so onPause will save its bookmark.
                        isSubed = true;
                        showToastShort("书签添加成功");
                        break;
                    case 2:
                        showToastShort("书签已删除");
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }


    public void restoreBrightness() {
        super.restoreBrightness();
    }

    public void setReaderDisplayBrightness() {
        super.setReaderDisplayBrightness();
    }

    /**
     * 换源回调
     */
    public void changeSourceCallBack() {
        // After a source change, reading restarts at the first page of the current chapter. The
        // chapter content is reloaded, and then the page is drawn in the current paging style.
        readStatus.currentPage = 1;
        readStatus.offset = 0;
        myNovelHelper.isShown = false;
        myNovelHelper.getChapterContent(getApplicationContext(), this, dataFactory.currentChapter, readStatus.book, false);
        refreshPage();
        isSourceListShow = false;
        if (Constants.isSlideUp) {
            pageView.getChapter(false);
        } else {
            pageView.drawCurrentPage();
            pageView.drawNextPage();
        }
        // Prefetch starts again from the current sequence.
        downloadNovel();
    }

    /**
     * 跳转阅读进度回调
     */
    public void jumpChapterCallBack() {
        if (dataFactory != null && readStatus != null && myNovelHelper != null) {
            // The prefetched next chapter belonged to the old sequence, so it is dropped before
            // sequence takes the progress value.
            dataFactory.nextChapter = null;
            readStatus.sequence = readStatus.novel_progress;
            readStatus.offset = 0;
            myNovelHelper.isShown = false;
            myNovelHelper.getChapterContent(getApplicationContext(), this, dataFactory.currentChapter, readStatus.book, false);
            readStatus.currentPage = 1;
            refreshPage();
            if (Constants.isSlideUp) {
                pageView.getChapter(false);
            } else {
                pageView.drawCurrentPage();
                pageView.drawNextPage();
            }
            downloadNovel();
        }
    }

    /**
     * 清除其他面板显示
     */
    public void clearOtherPanel() {
        isSourceListShow = false;
    }

    /**
     * 消去顶层菜单
     */
    public void dismissTopMenu() {
        // Only hides the header. It does not clear isMenuShow or touch the settings panel, unlike
        // showMenu(false).
        if (menuUpOutAnimation != null && novel_head_options != null) {
            novel_head_options.setVisibility(View.GONE);
        }
    }

    private View iv_day_night;

    private void changeMarkState() {
        if (novel_option_mark != null) {

            // The icon reflects whether a bookmark exists at the exact sequence and offset now
            // shown.
            if (mBookDaoHelper != null && mBookDaoHelper.isBookMarkExist(readStatus.book_id, readStatus.sequence, readStatus.offset, readStatus.book.book_type)) {
                novel_option_mark.setImageResource(R.drawable.read_bookmark_selected);
            } else {
                novel_option_mark.setImageResource(R.drawable.read_bookmark_normal);
            }
        }
    }

    /**
     * Binds the settings panel on first use and returns quietly if the current layout has none.
     * Showing the menu refreshes the bookmark icon, slides in the header and leaves fullscreen.
     * Hiding it does the reverse.
     */
    private void showMenu(boolean isShow) {
        if (readSettingView == null) {
            readSettingView = findViewById(R.id.readSettingView);
            if (readSettingView == null) {
                return;
            }
            readSettingView.setOnReadSettingListener(this);
            readSettingView.setDataFactory(dataFactory, readStatus);
        }
        clearOtherPanel();

        if (isShow) {
            readSettingView.showSetMenu(true);

            //设置书签状态
            changeMarkState();
            //设置日夜间切换图标
            changeDayNight();

            if (novel_head_options != null) {
                novel_head_options.startAnimation(menuDownInAnimation);
                novel_head_options.setVisibility(View.VISIBLE);
                menuDownInAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                            }
                        });

            }
            // Other code checks isMenuShow to decide whether to close the menu, for example on the
            // back key and the menu key.
            readStatus.isMenuShow = true;
            full(false);
        } else {
            readSettingView.showSetMenu(false);
            readStatus.isMenuShow = false;
            if (menuUpOutAnimation != null && novel_head_options != null) {
                novel_head_options.setVisibility(View.GONE);
                readStatus.isMenuShow = false;
                full(true);
            }
        }
    }

    private void changeDayNight() {
        if (iv_day_night != null) {
            iv_day_night.setBackgroundResource(ResourceUtil.getResourceId(this, 1, "_ic_switch"));
        }
    }

    /**
     * Has an effect only in full-window reading. Enabling sets FLAG_FULLSCREEN and clears
     * FLAG_FORCE_NOT_FULLSCREEN. Disabling only adds FLAG_FORCE_NOT_FULLSCREEN.
     */
    private void full(boolean enable) {
        if (Constants.isFullWindowRead) {
            if (enable) {
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * 改变阅读样式
     *
     * @param mode 样式值
     */
    private void changeMode(int mode) {
        current_mode = mode;
        SharedPreferences.Editor editor = modeSp.edit();
        // Mode 6 is the night theme, and any other mode means light. The global mode string is
        // written and persisted only when it actually changes, and setMode then refreshes the
        // panel. Example: choosing mode 3 while the mode is "night" stores "light" and then
        // applies the eye colors.
        if (mode == 6) {
            if ("light".equals(ResourceUtil.mode)) {
                editor.putString("mode", "night");
                ResourceUtil.mode = "night";
                editor.apply();
                setMode();
            }
        } else {
            if ("night".equals(ResourceUtil.mode)) {
                editor.putString("mode", "light");
                ResourceUtil.mode = "light";
                editor.apply();
                setMode();
            }
        }

        // Each mode from 1 to 6 sets a text and page color pair. Any other value keeps the current
        // colors.
        if (mode == 1) {
            setTextColor(getResources().getColor(R.color.reading_bg_day_text));
            setPageBackColor(getResources().getColor(R.color.reading_bg_day));
            setBackground();
        } else if (mode == 2) {
            setTextColor(getResources().getColor(R.color.reading_bg_5_text));
            setPageBackColor(getResources().getColor(R.color.reading_bg_5));
            setBackground();
        } else if (mode == 3) {
            setTextColor(getResources().getColor(R.color.reading_bg_eye_text));
            setPageBackColor(getResources().getColor(R.color.reading_bg_eye));
            setBackground();
        } else if (mode == 4) {
            setTextColor(getResources().getColor(R.color.reading_bg_4_text));
            setPageBackColor(getResources().getColor(R.color.reading_bg_4));
            setBackground();
        } else if (mode == 5) {
            setTextColor(getResources().getColor(R.color.reading_bg_night3_text));
            setPageBackColor(getResources().getColor(R.color.reading_bg_night3));
            setBackground();
        } else if (mode == 6) {
            setTextColor(getResources().getColor(R.color.reading_bg_night2_text));
            setPageBackColor(getResources().getColor(R.color.reading_bg_day));
            setBackground();
        }
    }

    private void setTextColor(int color) {
        pageView.setTextColor(color);
    }

    private void setBackground() {
        pageView.setBackground();
    }

    private void setPageBackColor(int color) {
        pageView.setPageBackColor(color);
    }

    //音量键翻页
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The event is consumed only when volume-key paging is on and the page view reports that
        // it handled the key.
        if (Constants.isVolumeTurnover && pageView != null && pageView.setKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // The menu key toggles the reading menu and is always consumed. Other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (readStatus.isMenuShow) {
                showMenu(false);
            } else {
                showMenu(true);
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Back closes the source list first, then the menu. Only after that does it leave: a book not
     * on the shelf gets the add-to-shelf dialog instead of closing.
     */
    public void onBackPressed() {
        if (isSourceListShow) {
            isSourceListShow = false;
        } else if (readStatus.isMenuShow) {
            showMenu(false);
        } else {
            isSubed = mBookDaoHelper.isBookSubed(readStatus.book_id);
            if (!isSubed) {
                try {
                    if (myNovelHelper != null) {
                        myNovelHelper.showAndBookShelfDialog();
                    }
                } catch (InflateException e) {
                    e.printStackTrace();
                }

            } else {
                finish();
                if (!isFinishing()) super.onBackPressed();
            }
        }
    }

    protected void setMode() {
        if (readSettingView != null) {
            readSettingView.setMode();
        }
    }

    protected void onResume() {
        super.onResume();
        QGLog.d(TAG, "onResume:" + Constants.isFullWindowRead);
        // Without full-window reading, the window is kept out of fullscreen. Otherwise it lays out
        // over the whole screen and goes fullscreen.
        if (!Constants.isFullWindowRead) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (!isFromCover || !Constants.IS_LANDSCAPE) {
            if (isModeChange()) {
                setMode();
            }

            // A content_mode of 25 drops the screen light to its lowest through the settings
            // panel.
            if (sp.getInt("content_mode", 0) == 25) {
                if (readSettingView != null) {
                    readSettingView.setSystemLightLowest();
                }
            }

            if (isSubed) {
                // Reloads the shelf copy of the book so chapterCount reflects the latest stored
                // chapter total.
                readStatus.book = mBookDaoHelper.getBook(readStatus.book_id, 0);
            }
            readStatus.chapterCount = readStatus.book.id_last_chapter_serial_number;

            // lock_screen_time is in minutes, 5 by default, which gives 5 * 60 * 1000 = 300,000
            // ms. Integer.MAX_VALUE is passed through unchanged, because multiplying it would
            // overflow an int.
            int lock = sp.getInt("lock_screen_time", 5);
            if (lock == Integer.MAX_VALUE) {
                Constants.ScreenOffTimeout = lock;
            } else {
                Constants.ScreenOffTimeout = lock * 60 * 1000;
            }
            setScreenOffTimeout(Constants.ScreenOffTimeout);

            if (!actNovelRunForeground && !isRestDialogShow) actNovelRunForeground = true;
            if (!isAcvNovelActive && !isRestDialogShow) isAcvNovelActive = true;
        }
    }

    protected void onPause() {
            QGLog.d(TAG, "onPause");

            super.onPause();
            // After the first pause, the onCreate/onNewIntent/onResume checks no longer depend on
            // landscape.
            isFromCover = false;
            // Saves the reading position as a bookmark and the read count, but only for shelf
            // books of book_type 0.
            if (isSubed && readStatus.book.book_type == 0) {
                myNovelHelper.saveBookmark(dataFactory.chapterList, readStatus.book_id, readStatus.sequence, readStatus.offset, mBookDaoHelper);
                SharedPreferencesUtils spUtils = new SharedPreferencesUtils(PreferenceManager.getDefaultSharedPreferences(this));
                spUtils.putInt("readed_count", Constants.readedCount);
            }
    }

    protected void onStop() {
        super.onStop();
            if (actNovelRunForeground && handler != null) {
                actNovelRunForeground = false;
            }
    }

    protected void onDestroy() {
        QGLog.e(TAG, "onDestroy");
        readStatus.isMenuShow = false;
        // Stops prefetching so the background task does not keep using the factory after teardown.
        if (mNovelLoader != null && mNovelLoader.getStatus() == AsyncTask.Status.RUNNING) {
            mNovelLoader.cancel(true);
        }
        try {
            QuApplication.getQuApplication().setBitmap_currentbook(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clock Runnable is posted with postAtTime, so the removeMessages calls below do not
        // remove it. This flag ends its chain instead.
        mTimerStopped = true;

        if (sp != null) {
            sp = null;
        }

        if (modeSp != null) {
            modeSp = null;
        }

        // Callbacks are detached before clearing, so no callback reaches this activity once it is
        // destroyed.
        if (pageView != null) {
            pageView.setCallBack(null);
            pageView.clear();
            pageView = null;
        }

        if (myNovelHelper != null) {
            myNovelHelper.setOnHelperCallBack(null);
            myNovelHelper.clear();
        }

        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(3);
        }

        try {
            // Swapping in an empty layout drops the reading view hierarchy before the containers
            // are emptied.
            setContentView(R.layout.empty);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (novel_basePageView != null) {
            novel_basePageView.removeAllViews();
            novel_basePageView = null;
        }

        if (readSettingView != null) {
            readSettingView.setOnReadSettingListener(null);
            readSettingView.recycleResource();
            readSettingView = null;
        }

        if (auto_menu != null) {
            auto_menu.setOnAutoMemuListener(null);
            auto_menu.recycleResource();
            auto_menu = null;
        }

        if (reading_content != null) {
            reading_content.removeAllViews();
            reading_content = null;
        }
        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        // 基本数据
        outState.putInt("sequence", readStatus.sequence);
        outState.putInt("offset", readStatus.offset);
        outState.putSerializable("book", readStatus.book);
        outState.putSerializable("currentChapter", dataFactory.currentChapter);
        try {
            // A ClassCastException thrown while the superclass saves view state is logged and
            // ignored.
            super.onSaveInstanceState(outState);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void goToBookOver() {
        // Opens the end-of-book screen with the book and closes this one. Nothing happens if the
        // activity is already finishing.
        if (!isFinishing()) {
            Intent intent = new Intent(this, ActivityBookEnd.class);
            intent.putExtra("book",readStatus.book);
            startActivity(intent);
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Result 14 reloads the shelf copy of the book and writes it back. Result 1 comes from
            // the catalog and closes the menu.
            if (requestCode == 14) {
                if (mBookDaoHelper.isBookSubed(readStatus.book_id)) {
                    readStatus.book = mBookDaoHelper.getBook(readStatus.book_id, 0);
                    mBookDaoHelper.updateBook(readStatus.book);
                }
            } else if (data != null) {

                if (requestCode == 1) {
                    showMenu(false);
                }
            }
        }
    }

    /**
     * 添加书架
     *
     * @param isAddShelf 是否添加书架
     */
    public void addBookShelf(boolean isAddShelf) {
        // Adds the book to the shelf and then always finishes with RESULT_OK, even when isAddShelf
        // is false. The toast reports whether the insert succeeded.
        if (isAddShelf && mBookDaoHelper != null && readStatus.book != null) {
            Boolean succeed = mBookDaoHelper.insertBook(readStatus.book);
            if (Constants.current_book_last_sort != 0) {
                // tempBook is the same object as readStatus.book, so the serial number and
                // position set here also change the in-memory reading state.
                Book tempBook = readStatus.book;
                tempBook.id_last_chapter_serial_number = Constants.current_book_last_sort;
                tempBook.sequence = readStatus.sequence;
                tempBook.offset = readStatus.offset;
                BookDaoHelper.getInstance(this).updateBook(tempBook);
            } else {
                // Without a known last sort value, an update check is requested, and its result is
                // ignored.
                DataServiceNew.getNovelUpdateNew2(this, readStatus.book, new DataServiceNew.DataServiceCallBack() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
            Toast.makeText(this,succeed ? R.string.reading_addsub_succeed : R.string.reading_addsub_fail, Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onShowMenu(boolean isShow) {
        showMenu(isShow);
    }

    @Override
    public void onCancelPage() {
        // Lets the factory undo a page turn that was cancelled, then refreshes the footer flag.
        this.dataFactory.restore();
        refreshPage();
    }

    @Override
    public void onResize() {
        if (dataFactory.currentChapter != null && readStatus.book != null) {
            // Lays out the current chapter again, with the true flag, when the page view's size
            // changes. This is skipped until a chapter and book exist.
            myNovelHelper.getChapterContent(getApplicationContext(), this, dataFactory.currentChapter, readStatus.book, true);
            refreshPage();
        }
    }

    @Override
    public void onAutoStopByInner() {
    }

    @Override
    public void freshPage() {
        refreshPage();
    }

    @Override
    public void gotoOver() {
        goToBookOver();
    }

    @Override
    public void showToast(int resId) {
        showToastShort(resId);
    }

    @Override
    public void downLoadNovelMore() {
        downloadNovel();
    }

    /**
     * Runs once the book state is ready. It refreshes the cache state on the settings panel, sets
     * the footer flag, starts the page clock and begins prefetching.
     */
    @Override
    public void initBookStateDeal() {
        if (readSettingView != null) {
            readSettingView.initShowCacheState();
        }
        refreshPage();
        initTime();
        downloadNovel();
    }

    @Override
    public void onShowAutoMenu(boolean show) {

    }

    private void pauseAutoReadHandler() {

    }

    private void resumeAutoReadHandler() {

    }

    @Override
    public void changeChapter() {
        // After a chapter change, the settings panel and the bookmark icon follow the new
        // position.
        if (readSettingView != null) {
            readSettingView.changeChapter();
        }
        changeMarkState();
    }

    @Override
    public void onReadCatalog() {
        openCategoryPage();
    }

    @Override
    public void onChangeMode(int mode) {
        changeMode(mode);
    }

    public void addTextLength(int length) {
        readLength += length;
    }

    @Override
    public void onRedrawPage() {
        // Reloads and lays out the current chapter, restores the page view and redraws the current
        // and next pages.
        myNovelHelper.getChapterContent(getApplicationContext(), this, dataFactory.currentChapter, readStatus.book, true);
        refreshPage();
        pageView.recover();
        pageView.drawCurrentPage();
        pageView.drawNextPage();
        pageView.getChapter(true);
    }

    public void onJumpChapter() {
        // Loads the chapter chosen on the progress control. jumpChapterCallBack then resets the
        // position to it.
        dataFactory.getChapterByLoading(MSG_JUMP_CHAPTER, readStatus.novel_progress);
    }

    @Override
    public void onJumpPreChapter() {
        // Going back opens the previous chapter at its first page, because toChapterStart is set
        // before previous().
        readStatus.currentPage = 1;
        dataFactory.toChapterStart = true;
        dataFactory.previous();
        if (Constants.isSlideUp) {
            pageView.getChapter(false);
        } else {
            pageView.drawCurrentPage();
            pageView.drawNextPage();
        }
        changeMarkState();
    }

    @Override
    public void onJumpNextChapter() {
        // currentPage is set to pageCount before next(), the end of the current chapter, before
        // the factory advances.
        readStatus.currentPage = readStatus.pageCount;
        dataFactory.next();
        pageView.drawCurrentPage();
        pageView.drawNextPage();
        changeMarkState();
    }

    @Override
    public void onTypeFaceChange(Typeface typeface) {
        pageView.setTypeFace(typeface);
    }

    /**
     * Handles messages for a possibly destroyed activity. The weak reference means queued messages
     * do not keep it alive. A what of 1 or 2 calls the empty pause and resume methods, and other
     * codes are ignored.
     */
    static class UiHandler extends Handler {
        private WeakReference<ReadingActivity> actReference;

        UiHandler(ReadingActivity act) {
            actReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadingActivity activity = actReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.pauseAutoReadHandler();
                        break;
                    case 2:
                        activity.resumeAutoReadHandler();
                        break;
                }
            }
        }
    }

    private class NovelDownloader extends BaseAsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // Results are dropped when the task was cancelled or the activity is finishing.
            if (!isCancelled() && !isFinishing()) {
                super.onPostExecute(result);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // Fetches the chapters after the current one, up to params[0] of them and never past
            // the list end. Example: sequence 10 and a count of 5 fetch indexes 11 to 15. The loop
            // stops at the first null entry or when the task is cancelled.
            if (dataFactory.chapterList != null) {
                int size = dataFactory.chapterList.size();
                for (int i = readStatus.sequence + 1; i < (readStatus.sequence + params[0] + 1) && i < size; i++) {
                    Chapter c = dataFactory.chapterList.get(i);
                    if (c == null) return null;
                    try {
                        // If the fetch throws, c still holds the list entry.
                        c = DataService.getChapter(ReadingActivity.this, c, 1);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Only the chapter right after the current one is kept, as
                    // dataFactory.nextChapter. The values returned for later chapters are not kept
                    // here.
                    if (i == (readStatus.sequence + 1)) {
                        if (c != null) dataFactory.nextChapter = c;
                    }
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

}

/*
 * Book cover screen for both recommended and ordinary books. onCreate reads book_id, from_type and
 * optional serialized book and recommendVO extras. With a book it builds the pages at once;
 * otherwise loadData asks DataServiceNew for the book, and the reply returns through UIHandler to
 * handleOK or handleError. initFragment fills a vertical pager with an optional recommendation
 * page followed by the cover page, and page changes switch the title icons between white and blue.
 * Clicks open the reader, add the book to the shelf through BookDaoHelper or leave the screen, and
 * returning from the reader refreshes the shelf button.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookMode;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.DataServiceNew;
import com.dordetra.ui.fragment.FragmentBookCover;
import com.dordetra.ui.fragment.FragmentRecommendDeepDetail;
import com.dordetra.util.QGLog;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.ToastUtils;
import com.dordetra.util.TypefaceUtils;
import com.dordetra.widget.LoadingPage;
import com.dordetra.widget.VerticalViewPager;
import com.dordetra.widget.ViewPageFragmentAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * 书籍封面
 * 推荐、普通书籍都走这里
 */
public class CoverPageActivity2 extends FrameActivity {

    @Bind(R.id.tv_reading)
    TextView tv_reading;
    @Bind(R.id.tv_addshelf)
    TextView tv_addshelf;

    @Bind(R.id.viewpager_vertical)
    VerticalViewPager mViewPager;
    /**
     * Created in initFragment, so it stays null while the book is still loading.
     */
    protected ViewPageFragmentAdapter mTabsAdapter;

    @Bind(R.id.rl_title_layout)
    RelativeLayout rl_title_layout;

    @Bind(R.id.fr_content)
    FrameLayout fr_content;
    /**
     * Created only by a first-time loadData; it covers fr_content until handleOK or handleError
     * reports the outcome.
     */
    private LoadingPage loadingPage;

    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.iv_bookshelf)
    ImageView iv_bookshelf;

    /**
     * Holds the activity only weakly, so a late network reply does not keep a finished activity
     * alive.
     */
    UIHandler uiHandler = new UIHandler(this);
    /**
     * Message codes passed to getBookInfo and matched again in UIHandler.handleMessage.
     */
    static final int DATA_OK = 1;
    static final int DATA_ERROR = 2;

    //数据
    private BookDaoHelper mBookDaoHelper;
    /**
     * Set from the intent or from a successful fetch; it stays null if neither happens, which the
     * read button checks.
     */
    public Book book;
    public RecommendVOModel.RecommendVO recommendVO;
    /**
     * 0, also the default when the extra is absent, means a recommendation entry; any other value
     * means an ordinary one.
     */
    private int from_type;
    /**
     * Used for shelf lookups, the reader lookup and network fetches, while setIsSubed and the
     * statistics use book.id_book.
     */
    private String book_id;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bookcover_recommend);
        ButterKnife.bind(this);
        // Always null on a fresh instance, so the shared helper is fetched once per activity.
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(this);
        }
        Intent intent = getIntent();
        // With a null intent nothing is loaded and the pager stays empty.
        if (intent != null) {
            book_id = intent.getStringExtra("book_id");
            from_type = intent.getIntExtra("from_type", 0);

            // 获取书籍数据
            Object object = intent.getSerializableExtra("book");
            if (object != null) {
                book = (Book) object;
            }
            object = intent.getSerializableExtra("recommendVO");
            if (object != null) {
                recommendVO = (RecommendVOModel.RecommendVO) object;
            }

            // A passed book is shown immediately; otherwise the screen waits for getBookInfo,
            // which needs book_id from the same intent.
            if (book != null) {
                setIsSubed(book);
                initFragment(book);
            } else {
                // 获取数据
                loadData(false);
            }
        }
        // Reset for each cover screen. The add-to-shelf path writes a non-zero value as the latest
        // chapter number, and zero makes it ask the server instead.
        Constants.current_book_last_sort = 0;

        tv_reading.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_addshelf.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));

        // In recommendation mode page 0 is the recommendation and page 1 the cover, so scrolling
        // flips the icons between white and blue; in ordinary mode the cover is the only page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setWhiteImage();
                } else {
                    setBlueImage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        QGLog.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QGLog.e(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QGLog.e(TAG, "onDestroy");
    }

    private void setWhiteImage() {
        iv_back.setImageResource(R.drawable.ic_back_white);
        iv_bookshelf.setImageResource(R.drawable.ic_shelf_white);
    }

    private void setBlueImage() {
        iv_back.setImageResource(R.drawable.ic_back_blue);
        iv_bookshelf.setImageResource(R.drawable.ic_shelf_blue);
    }

    /**
     * 是否加入了书架
     */
    private void setIsSubed(Book book) {
        // A shelved book shows the lighter blue and the "already added" label; an unshelved one
        // shows the darker blue and the add label.
        if (mBookDaoHelper.isBookSubed(book.id_book)) {
            tv_addshelf.setTextColor(getResources().getColor(R.color.color_blue_8bc5fb));
            tv_addshelf.setText(R.string.text_already_addshelf);
        } else {
            tv_addshelf.setTextColor(getResources().getColor(R.color.color_blue_4e8ac1));
            tv_addshelf.setText(R.string.text_addshelf);
        }
    }

    /**
     * 初始化
     */
    private void initFragment(Book book) {
        // The adapter is tied to the pager and tabs are appended in order, so tab order is page
        // order.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mViewPager);

        mViewPager.setAdapter(mTabsAdapter);

        /**
         * 推荐
         */
        if (from_type == 0) {
            // The recommendation page goes first, so the cover becomes page 1 and the first page
            // gets the shadowed title bar with white icons. Otherwise no page is added here and
            // the icons start blue.
            Bundle bundle_first_style = new Bundle();
            bundle_first_style.putSerializable("recommendVO", recommendVO);
            mTabsAdapter.addTab("FragmentRecommendDeepDetail", "FragmentRecommendDeepDetail", FragmentRecommendDeepDetail.class, bundle_first_style);
            //要有一个阴影的感觉
            rl_title_layout.setBackgroundResource(R.drawable.shape_titlebar_shadow);
            setWhiteImage();
        } else {
            // 蓝色
            setBlueImage();
        }

        Bundle bundle_cover = new Bundle();
        bundle_cover.putSerializable("book", book);
        mTabsAdapter.addTab("FragmentBookCover", "FragmentBookCover", FragmentBookCover.class, bundle_cover);

        // Tabs are added after setAdapter, so the pager must be told its page count changed.
        mTabsAdapter.notifyDataSetChanged();
    }

    /**
     * Only a reply with success true and a non-null model replaces book and builds the pages;
     * anything else changes nothing here.
     */
    private void setData(BookMode objects) {
        if (objects != null) {
            if (objects.success) {
                if (objects.model != null) {
                    book = objects.model;
                    //首先查看该书籍是否已经在书架上
                    setIsSubed(book);

                    //设置封面信息
                    initFragment(book);
                }
            }
        }
    }

    /**
     * One handler serves all five clickable views, chosen by view id.
     */
    @OnClick({R.id.tv_reading, R.id.tv_addshelf, R.id.iv_back, R.id.iv_bookshelf, R.id.iv_share})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reading:
                // Until the book has loaded (or when its fetch failed) there is nothing to read.
                if (book == null) {
                    break;
                }

                // The statistics label the source as recommended when from_type is 0 and as
                // ordinary otherwise.
                StatServiceUtils.statBookDetailsRead(CoverPageActivity2.this, (from_type == 0) ? "推荐" : "普通", book.id_book);

                //去阅读页面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Looks up the shelf copy by book_id. When the book is shelved, its saved sequence
                // and offset let the reader resume where it stopped; otherwise the reader gets the
                // in-memory book and sequence -1.
                Book book_temp = mBookDaoHelper.getBook(book_id, 0);
                if (mBookDaoHelper.isBookSubed(book_id)) {
                    bundle.putInt("sequence", book_temp.sequence);
                    bundle.putInt("offset", book_temp.offset);
                    bundle.putSerializable("book", book_temp);
                } else {
                    //未订阅
                    if (book != null) {
                        bundle.putSerializable("book", book);
                    }
                    // Without a shelf copy the reader gets sequence -1 and the in-memory book.
                    bundle.putInt("sequence", -1);
                }

                intent.setClass(CoverPageActivity2.this, ReadingActivity.class);
                intent.putExtras(bundle);
                // Request code 9 is matched in onActivityResult to refresh the shelf button.
                startActivityForResult(intent, 9);
                break;

            case R.id.tv_addshelf:
                // A book already on the shelf only gets a toast, so repeated taps do not insert it
                // twice.
                if (mBookDaoHelper.isBookSubed(book_id)) {
                    ToastUtils.showToastNoRepeat(R.string.text_already_addshelf);
                } else {
                    if (book != null) {
                        // The insert result decides below whether the button, statistics and toast
                        // are updated; the chapter update that follows runs either way.
                        boolean succeed = mBookDaoHelper.insertBook(book);
                        // A non-zero value is written as the latest chapter number. Zero, as reset
                        // in onCreate, sends a server update request instead, and its callbacks do
                        // nothing here.
                        if (Constants.current_book_last_sort != 0) {
                            //更新最新章节序号
                            Book tempBook = book;
                            // tempBook is the same object as book, so book itself receives the new
                            // chapter number before updateBook saves it.
                            tempBook.id_last_chapter_serial_number = Constants.current_book_last_sort;
                            BookDaoHelper.getInstance(CoverPageActivity2.this).updateBook(tempBook);
                        } else {
                            //请求更新接口，刷新更新的信息
                            DataServiceNew.getNovelUpdateNew2(this, book, new DataServiceNew.DataServiceCallBack() {
                                @Override
                                public void onSuccess(Object objects) {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                        /**
                         * 书籍是否订阅
                         */
                        if (succeed) {
                            tv_addshelf.setTextColor(getResources().getColor(R.color.color_blue_8bc5fb));
                            tv_addshelf.setText(R.string.text_already_addshelf);

                            //统计加入书架情况
                            StatServiceUtils.statBookDetailsAddBook(CoverPageActivity2.this, (from_type == 0) ? "推荐" : "普通", book.id_book);
                            StatServiceUtils.statAddBook(this, book.id_book);

                            ToastUtils.showToastNoRepeat(R.string.search_sub_success);
                        }
                    }
                }

                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_bookshelf:

                StatServiceUtils.statBackShelf(this);
                // Opens MainActivity without finishing this cover screen.
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.iv_share:

                // Share only shows a toast.
                Toast.makeText(CoverPageActivity2.this, "点击分享", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any other result leaves the shelf button unchanged.
        if (resultCode == RESULT_OK) {
            // 监听返回结果
            switch (requestCode) {
                case 9:
                    // setIsSubed rereads the shelf state after the reader returns, so the button
                    // matches whatever happened there.
                    if (book != null) {
                        //查看该书籍是否已加入书架
                        setIsSubed(book);
                    }
                    break;
            }
        }
    }

    /**
     * 获取书籍数据
     */
    public void loadData(boolean isLoadMore) {
        // A first load replaces any existing loading page: the old one is dismissed via onSuccess
        // before a new one covers fr_content.
        if (!isLoadMore) {
            //第一次加载才显示loadingPage
            if (loadingPage != null) {
                loadingPage.onSuccess();
            }
            loadingPage = new LoadingPage(this, fr_content);
        }

        // The reply arrives later on uiHandler as DATA_OK or DATA_ERROR.
        DataServiceNew.getBookInfo(book_id, uiHandler, DATA_OK, DATA_ERROR);

        //点击刷新
        if (loadingPage != null) {
            // The reload action repeats the same request, so a retry after an error goes through
            // handleOK or handleError again.
            loadingPage.setReloadAction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DataServiceNew.getBookInfo(book_id, uiHandler, DATA_OK, DATA_ERROR);
                    return null;
                }
            });
        }
    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity; once the activity
     * has been collected, replies are dropped.
     */
    static class UIHandler extends Handler {
        private WeakReference<CoverPageActivity2> weakReference;

        UIHandler(CoverPageActivity2 coverPageActivity) {
            weakReference = new WeakReference<>(coverPageActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null here means the activity is gone, and the message is ignored.
            CoverPageActivity2 coverPageActivity = weakReference.get();
            if (coverPageActivity != null) {
                switch (msg.what) {
                    case DATA_OK:
                        coverPageActivity.handleOK(msg.obj);
                        break;

                    case DATA_ERROR:
                        coverPageActivity.handleError();
                        break;
                }
            }
        }

    }

    /**
     * The loading page is dismissed before the reply is inspected, so a reply without a book still
     * removes it.
     */
    private void handleOK(Object object) {
        if (loadingPage != null) {
            loadingPage.onSuccess();
        }
        // msg.obj must be a BookMode or null; any other type throws ClassCastException here.
        setData((BookMode) object);
    }

    /**
     * Leaves the loading page in its error state, from which the reload action can retry.
     */
    private void handleError() {
        if (loadingPage != null) {
            loadingPage.onError();
        }
    }

}

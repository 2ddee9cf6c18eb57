/*
 * Robolectric tests of the book store, all fed by the stub server: the recommendation card pager,
 * the library list with its banners and sections, and the category list in ActivityBookSort.
 * Helpers reach the inner fragments of the store's content fragment through child, card, cards and
 * library, and wait until each fragment's load has arrived. settle advances the main looper's
 * virtual clock, and drag sends a finger-like swipe placed at fractions of a view's size. Several
 * tests stop the stub server to make loads fail, then start it again. tearDown cancels every
 * queued request so that late answers cannot reach the next test.
 */
package com.dordetra.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.TestUtil;
import com.dordetra.bean.Book;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.RequestManager;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.ActivityBannerDetail;
import com.dordetra.ui.activity.ActivityBookSort;
import com.dordetra.ui.activity.BookStoreActivity2;
import com.dordetra.ui.activity.CoverPageActivity2;
import com.dordetra.ui.adapter.BookStackAdapter;
import com.dordetra.ui.fragment.FragmentBookku;
import com.dordetra.ui.fragment.FragmentRecommend;
import com.dordetra.ui.fragment.FragmentRecommendDetail;
import com.dordetra.widget.LoadingPage;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before each test, and its log is cleared so hasRequest sees only
        // this test's GETs.
        StubServer.start();
        StubServer.clearRequests();
        // ButterKnife ignores clicks until a runnable it posts has run; a looper reset between
        // tests can drop that runnable, so clicks are switched back on here.
        TestUtil.enableClicks();
    }

    // The store's pages load side by side; answers still on their way when a test ends are
    // dropped, so that they reach no later test.
    @After
    public void tearDown() {
        // The filter accepts every request, so nothing queued or in flight survives the test.
        RequestManager.getRequestQueue().cancelAll(request -> true);
    }

    // The tabs switch by tap and by swipe; back closes the store.
    @Test
    public void storeTabsSwitchByTapAndSwipeAndBackCloses() throws Exception {
        // setupActivity takes the store through create, start and resume, so its fragments and
        // first loads have begun.
        BookStoreActivity2 store = Robolectric.setupActivity(BookStoreActivity2.class);
        ViewPager pager = store.findViewById(R.id.viewpager);
        ViewGroup strip = store.findViewById(R.id.pager_tabstrip);
        // There are two tabs: the recommendation cards at index 0 and the library at 1.
        assertEquals(2, strip.getChildCount());

        strip.getChildAt(1).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        // No draw pass runs here: let the pager finish its smooth scroll as drawing would.
        pager.computeScroll();

        // A drag from 10% to 90% of the width at 90% of the height runs left to right, which
        // returns the pager to page 0.
        drag(pager, 0.1f, 0.9f, 0.9f);
        assertEquals(0, pager.getCurrentItem());

        store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(store.isFinishing());
    }

    // Past the last card a drag to the left enters the library; at the first card a drag to
    // the right shows the shelf hint and returns to the shelf.
    @Test
    public void edgeDragsEnterLibraryAndShelf() throws Exception {
        BookStoreActivity2 store = Robolectric.setupActivity(BookStoreActivity2.class);
        ViewPager pager = store.findViewById(R.id.viewpager);
        ViewPager cards = cards(store);
        // Jumps without animation to the last card, at index count minus one.
        cards.setCurrentItem(cards.getAdapter().getCount() - 1, false);
        settle();
        // A right-to-left drag past the last card moves the outer pager to the library, page 1.
        drag(pager, 0.9f, 0.1f, 0.5f);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0, false);
        cards.setCurrentItem(0, false);
        settle();
        // A left-to-right drag at the first card finishes the store, which returns to the shelf.
        drag(pager, 0.05f, 0.95f, 0.5f);
        assertTrue(store.isFinishing());
    }

    // Cards of /v1/recommend; the title follows the card; from the third card a button jumps
    // back; a tap opens the cover page with from_type 0.
    @Test
    public void recommendationCardsOpenCoverPage() throws Exception {
        BookStoreActivity2 store = Robolectric.setupActivity(BookStoreActivity2.class);
        ViewPager cards = cards(store);
        assertTrue(hasRequest("/v1/recommend"));
        // The card pager holds one page more than Constants.BOOK_RECOMMEND_TOTAL.
        assertEquals(cards.getAdapter().getCount() - 1, Constants.BOOK_RECOMMEND_TOTAL);

        FragmentRecommendDetail card = card(store, 0);
        // Each card's arguments carry its RecommendVO, so the expected name and title come from
        // the same data the card drew.
        RecommendVOModel.RecommendVO vo = (RecommendVOModel.RecommendVO) card.getArguments().getSerializable("RecommendVO");
        assertEquals(vo.name_book, text(card.getView(), R.id.tv_book_name));
        assertEquals(vo.title, text(store.findViewById(R.id.tv_recommend_bookstore)));

        View back2one = store.findViewById(R.id.iv_back2one_recommend);
        // Index 2 is the third card, the first where the jump-back button shows. Tapping it
        // returns to index 0.
        cards.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, back2one.getVisibility());
        back2one.performClick();
        assertEquals(0, cards.getCurrentItem());

        card.getView().findViewById(R.id.ll_recommend).performClick();
        // nextStarted reads the application's queue, so starts from any activity or fragment land
        // there.
        Intent intent = nextStarted();
        assertEquals(CoverPageActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("from_type", -1));
        assertEquals(vo.id_book, intent.getStringExtra("book_id"));
    }

    // /v1/bookstore gives the banners and three sections; a book, a banner and a title or
    // "more" row open the cover page, the banner detail and the category list.
    @Test
    public void libraryShowsBannersAndSections() throws Exception {
        RecyclerView list = library(Robolectric.setupActivity(BookStoreActivity2.class));
        BookStackAdapter adapter = (BookStackAdapter) list.getAdapter();
        int titles = 0;
        int firstBook = -1;
        // View type 0 is a book and types 1 to 3 are section titles. The loop counts the titles
        // and keeps the index of the first book.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            titles += type >= 1 && type <= 3 ? 1 : 0;
            firstBook = firstBook < 0 && type == 0 ? i : firstBook;
        }
        assertEquals(3, titles);

        // findViewHolderForAdapterPosition finds only laid-out rows, which is why library settles
        // before returning.
        list.findViewHolderForAdapterPosition(firstBook).itemView.findViewById(R.id.ll_book).performClick();
        Intent cover = nextStarted();
        assertEquals(CoverPageActivity2.class.getName(), cover.getComponent().getClassName());
        assertEquals(adapter.getmList().get(firstBook).id_book, cover.getStringExtra("book_id"));

        // Position 1 is taken as a section title row, whose title opens the category list.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_title).performClick();
        assertEquals(ActivityBookSort.class.getName(), nextStarted().getComponent().getClassName());

        ViewGroup dots = list.findViewById(R.id.points_group);
        assertTrue(dots.getChildCount() > 0);
        // A banner with a book opens its cover; the third, which has none, opens the detail page.
        ViewPager banners = list.findViewById(R.id.viewpager_auto);
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The list is cleared before each click, so get(0) is that click's event. Its suffix
            // is the banner index.
            StatService.recorded.clear();
            banners.getChildAt(i).performClick();
            Class<?> page = StatService.recorded.get(0).endsWith(":2") ? ActivityBannerDetail.class : CoverPageActivity2.class;
            assertEquals(page.getName(), nextStarted().getComponent().getClassName());
        }
    }

    // The banner click is counted by banner index, not by the looping pager position.
    @Test
    public void bannerClickStatCountsBannerIndex() throws Exception {
        RecyclerView list = library(Robolectric.setupActivity(BookStoreActivity2.class));
        ViewGroup dots = list.findViewById(R.id.points_group);
        ViewPager banners = list.findViewById(R.id.viewpager_auto);
        int count = dots.getChildCount();
        // The dot count equals the banner count. With more than one banner the pager is moved past
        // it, for example to position 4 with 3 banners, so a label built from the raw position
        // would fail below.
        banners.setCurrentItem(count + (count > 1 ? 1 : 0), false);
        settle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            StatService.recorded.clear();
            banners.getChildAt(i).performClick();
            // The label is the text after the first colon, parsed as an int. It must stay below
            // the banner count.
            String label = StatService.recorded.get(0).substring(StatService.recorded.get(0).indexOf(':') + 1);
            assertTrue(label, Integer.parseInt(label) < count);
        }
    }

    // Ten books at a time from /v1/books/{kind}; the drop-down switches the kind; the add
    // button puts a book on the shelf; a row opens its cover page.
    @Test
    public void categoryListPagesSwitchesKindAndAddsToShelf() throws Exception {
        ActivityBookSort sort = Robolectric.setupActivity(ActivityBookSort.class);
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        // The first batch asks offset 0 with a limit of 10, so at most ten rows arrive.
        assertTrue(hasRequest("/v1/books/all/offset/0/limit/10"));
        assertTrue(list.getAdapter().getItemCount() <= 10);

        sort.findViewById(R.id.ll_center).performClick();
        // ll_center opens the kind popup. Picking tv_type_end closes it and reloads from offset 0
        // with the finish kind.
        sort.mPopouWindow.getContentView().findViewById(R.id.tv_type_end).performClick();
        assertFalse(sort.mPopouWindow.isShowing());
        assertTrue(TestUtil.waitFor(() -> hasRequest("/v1/books/finish/offset/0/limit/10"), 10000));
        assertTrue(TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 10000));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        Book book = ((com.dordetra.ui.adapter.BookSortAdapter) list.getAdapter()).getmList().get(0);
        row.findViewById(R.id.ib_addbook).performClick();
        // The add button stores a subscription, checked through the DAO with the activity as
        // Context.
        assertTrue(BookDaoHelper.getInstance(sort).isBookSubed(book.id_book));

        row.findViewById(R.id.ll_book).performClick();
        assertEquals(CoverPageActivity2.class.getName(), nextStarted().getComponent().getClassName());
    }

    // A failed load-more does not skip a batch: the next one asks for the same offset.
    @Test
    public void failedLoadMoreAsksSameOffsetAgain() throws Exception {
        ActivityBookSort sort = Robolectric.setupActivity(ActivityBookSort.class);
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = sort.findViewById(R.id.swipe_refresh_layout);
        // At least two rows are needed so that a one-row-high list has something to scroll.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() > 1, 10000));
        // The refresh layout sizes the list to itself; one pixel high, the list shows one row, so
        // it is not at its bottom until scrolled there.
        refresh.getLayoutParams().height = 1;
        refresh.requestLayout();
        settle();
        // The server stops before the scroll, so the load-more it starts must fail.
        StubServer.stop();
        // Scrolling far past the bottom starts a load-more, which shows the refresh spinner.
        list.scrollBy(0, 100000);
        assertTrue(refresh.isRefreshing());
        // The failure is delivered on the main looper, so each poll settles it before checking
        // whether the spinner has stopped.
        assertTrue(TestUtil.waitFor(() -> { settle(); return !refresh.isRefreshing(); }, 10000));

        StubServer.start();
        StubServer.clearRequests();
        // Returning to the top and scrolling to the end again starts a second load-more.
        list.scrollToPosition(0);
        settle();
        scrollToEnd(list);
        // The first batch used offset 0 and the failed load asked for 10. The retry must ask for
        // 10 again, never 20.
        assertTrue(TestUtil.waitFor(() -> hasRequest("/v1/books/all/offset/10/limit/10"), 10000));
        assertFalse(hasRequest("/v1/books/all/offset/20/limit/10"));
    }

    // With the server unreachable the loading page shows the error; retry loads once the
    // server answers.
    @Test
    public void loadingPageRetriesWhenServerIsBack() throws Exception {
        // The server is stopped before the activity exists, so its very first load fails.
        StubServer.stop();
        BookStoreActivity2 store = Robolectric.setupActivity(BookStoreActivity2.class);
        ViewGroup holder = store.findViewById(R.id.book_recommend_layout);
        // The LoadingPage is added into the holder, and the poll waits until its error layout is
        // visible.
        assertTrue(TestUtil.waitFor(() -> loadingPage(holder) != null
                && loadingPage(holder).findViewById(R.id.ll_loading_page_error).getVisibility() == View.VISIBLE, 10000));

        StubServer.start();
        LoadingPage page = loadingPage(holder);
        page.findViewById(R.id.tv_loading_page_retry).performClick();
        // The retry switches to the loading layout at once, before any answer arrives.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_loading_page_loading).getVisibility());
        // The page is removed from the holder once the load succeeds, so null means loaded.
        assertTrue(TestUtil.waitFor(() -> loadingPage(holder) == null, 10000));
        assertTrue(cards(store).getAdapter().getCount() > 0);
    }

    // An answer without success also shows the error page with its retry.
    @Test
    public void unsuccessfulRecommendAnswerShowsError() throws Exception {
        StubServer.stop();
        // With the stub server stopped first, this server binds port 9090 on the loopback
        // interface. It answers every path with JSON whose success is false, marked no-cache.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"success\":false}".getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            // Status 200 with the exact body length, so only the body's content signals failure.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            BookStoreActivity2 store = Robolectric.setupActivity(BookStoreActivity2.class);
            ViewGroup holder = store.findViewById(R.id.book_recommend_layout);
            assertTrue(TestUtil.waitFor(() -> loadingPage(holder) != null
                    && loadingPage(holder).findViewById(R.id.ll_loading_page_error).getVisibility() == View.VISIBLE, 10000));
        } finally {
            // Stopping with no delay in finally frees the port even when the assertion fails, so
            // later tests can start the stub again.
            refusing.stop(0);
        }
    }

    // When the recommendation page's view is built again (its pager detaches and attaches it), the
    // loaded cards are set up again.
    @Test
    public void recommendCardsComeBackWhenTheViewIsRebuilt() throws Exception {
        BookStoreActivity2 store = Robolectric.setupActivity(BookStoreActivity2.class);
        // The card count is read before the view is torn down, to compare with its rebuilt value.
        int count = cards(store).getAdapter().getCount();
        Fragment recommend = child(store, FragmentRecommend.class);
        FragmentManager fm = recommend.getFragmentManager();
        fm.beginTransaction().detach(recommend).commit();
        // executePendingTransactions runs the detach at once, so the attach that follows rebuilds
        // a view that is truly new.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(recommend).commit();
        fm.executePendingTransactions();
        settle();
        // The new view's pager is a different object, and it must come back with the same count
        // while BOOK_RECOMMEND_TOTAL is unchanged.
        assertEquals(count, ((ViewPager) recommend.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(count - 1, Constants.BOOK_RECOMMEND_TOTAL);
    }

    private static ViewPager cards(BookStoreActivity2 store) throws Exception {
        Fragment recommend = child(store, FragmentRecommend.class);
        ViewPager cards = recommend.getView().findViewById(R.id.viewpager);
        // Waits for more than two pages and for card 0's view, because recommendation tests read
        // card 0 and jump to index 2.
        assertTrue(TestUtil.waitFor(() -> cards.getAdapter().getCount() > 2 && card(store, 0) != null, 10000));
        return cards;
    }

    private static FragmentRecommendDetail card(BookStoreActivity2 store, int position) {
        Fragment recommend = child(store, FragmentRecommend.class);
        // Only a detail card whose view exists and whose positionKey string equals the position
        // matches. null means that card is not built yet.
        for (Fragment f : recommend.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentRecommendDetail && f.getView() != null
                    && String.valueOf(position).equals(f.getArguments().getString("positionKey"))) {
                return (FragmentRecommendDetail) f;
            }
        }
        return null;
    }

    private static RecyclerView library(BookStoreActivity2 store) throws Exception {
        ((ViewGroup) store.findViewById(R.id.pager_tabstrip)).getChildAt(1).performClick();
        settle();
        RecyclerView list = child(store, FragmentBookku.class).getView().findViewById(R.id.recyclerView);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.findViewById(R.id.viewpager_auto) != null, 10000));
        settle();
        return list;
    }

    private static Fragment child(BookStoreActivity2 store, Class<?> type) {
        // The store's content fragment in ll_content holds the tab fragments as its children. A
        // missing one fails with its type name instead of a null.
        Fragment bookStore = store.getSupportFragmentManager().findFragmentById(R.id.ll_content);
        for (Fragment f : bookStore.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static LoadingPage loadingPage(ViewGroup holder) {
        // Returns the first LoadingPage child, or null once the page has been removed from the
        // holder.
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof LoadingPage) {
                return (LoadingPage) holder.getChildAt(i);
            }
        }
        return null;
    }

    private static void scrollToEnd(RecyclerView list) throws Exception {
        // 100000 pixels is past the end of any list used here, and settle lets a load-more posted
        // by the scroll run.
        list.scrollBy(0, 100000);
        settle();
    }

    private static boolean hasRequest(String path) {
        for (String r : StubServer.requests()) {
            // The "?" after the path makes the match exact, so "/v1/recommend" does not also match
            // a longer path that begins with it.
            if (r.startsWith("GET " + path + "?")) {
                return true;
            }
        }
        return false;
    }

    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** Lets the pager animations and posted work run (the virtual clock moves on 1 s). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A drag across the view at fractions of its width and height, as a finger makes it. */
    private static void drag(View v, float fromX, float toX, float atY) {
        // Positions come from fractions of the view's size. For a width of 480, fromX 0.1 and toX
        // 0.9 run from 48 to 432. Moves come every 20 ms and the up at 220 ms, and settle lets the
        // pager finish.
        float y = v.getHeight() * atY;
        float x0 = v.getWidth() * fromX;
        float x1 = v.getWidth() * toX;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y, 0));
        settle();
    }
}

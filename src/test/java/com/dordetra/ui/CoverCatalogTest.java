/*
 * Robolectric tests that drive the book cover screen and the chapter catalogue screens against
 * StubServer. They check what the screens show, which requests they send, and which reader or
 * catalogue Intents they start. Each test builds its screen from an Intent carrying a book id or a
 * Book. Content arrives from background loads, so the tests poll with TestUtil.waitFor and let
 * pending UI work run with TestUtil.settle before they inspect rows. The helpers open,
 * catalogIntent, marked, text and click keep that setup uniform, and BookDaoHelper is the shared
 * store that the shelf tests read and write alongside the screen.
 */
package com.dordetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordetra.R;
import com.dordetra.TestUtil;
import com.dordetra.bean.Book;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.ActivityCatalog;
import com.dordetra.ui.activity.ActivityCatalogBookMark;
import com.dordetra.ui.activity.CoverPageActivity2;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.ui.fragment.FragmentBookCover;
import com.dordetra.util.NetworkUtils;

import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverCatalogTest {

    /**
     * Taken from the application context in setUp; addToShelf and readResumesOrStarts use it to
     * check and change shelf state directly, not through the screen.
     */
    private BookDaoHelper dao;

    @Before
    public void setUp() throws Exception {
        // Button clicks go through a debouncer whose re-enable is posted to the main looper.
        TestUtil.enableClicks();
        // The server must be running before any screen starts loading, and clearing its log lets a
        // test treat index 0 as the screen's first request.
        StubServer.start();
        StubServer.clearRequests();
        // Set before any screen is built, because the screens read this static when they decide
        // whether to load.
        NetworkUtils.NETWORK_TYPE = 1;
        dao = BookDaoHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    // Details from /v1/book/{id}, first chapters from the server when the chapter DB is empty.
    @Test
    public void coverShowsDetailsAndFirstChapters() throws Exception {
        CoverPageActivity2 cover = open("book1", 1);
        // Index 0 is valid because setUp cleared the log and open waited for the book; only the
        // path before the query string is checked.
        assertTrue(StubServer.requests().get(0).startsWith("GET /v1/book/book1?"));
        assertEquals("星河旅人", text(cover, R.id.tv_book_name));
        assertEquals("青木", text(cover, R.id.tv_author_name));
        assertTrue(text(cover, R.id.tv_tag).contains("玄幻"));
        // The expected word count is read from the loaded cover.book rather than written out, so
        // only the status prefix and its order are fixed here.
        assertTrue(text(cover, R.id.tv_book_status).startsWith("连载中 " + cover.book.word_count));
        ViewGroup rows = cover.findViewById(R.id.layout_chapter_name);
        // The sixth row turns visible only after the chapter list returns from the server, because
        // the chapter DB starts empty.
        assertTrue(TestUtil.waitFor(() -> rows.getChildAt(5).getVisibility() == View.VISIBLE, 10000));
        // Offset 1 is the first chapter; the limit value is left unchecked.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET /v1/book/book1/chapters/offset/1/limit/")));
        assertFalse(((TextView) rows.getChildAt(0).findViewById(R.id.tv_chapter)).getText().toString().isEmpty());

        // findViewById returns the first tv_chapter in the tree, and its click opens the catalogue
        // rather than a chapter.
        click(cover.findViewById(R.id.tv_chapter));
        Intent catalog = shadowOf(cover).getNextStartedActivity();
        assertEquals(ActivityCatalog.class.getName(), catalog.getComponent().getClassName());
        // The catalogue receives the whole Book as a Serializable extra, not only its id.
        assertEquals("book1", ((Book) catalog.getSerializableExtra("book")).id_book);
    }

    // From a recommendation the recommendation page comes first; a swipe up reaches the cover.
    @Test
    public void recommendationPageThenVerticalSwipeToCover() throws Exception {
        CoverPageActivity2 cover = open("book2", 0);
        ViewPager pager = cover.findViewById(R.id.viewpager_vertical);
        // Two pages: the recommendation page at 0 and the cover at 1, with the pager starting at
        // 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Synthetic upward drag: down at 80% of the height, six moves of 10% each (i = 6 gives h *
        // 0.2), then up at 20% after 70 ms, a 60% drag that should settle on page 1.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float h = pager.getHeight();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (0.8f - i * 0.1f), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
        assertEquals(1, pager.getCurrentItem());
    }

    // A cover whose book did not load ignores the read button, and a cover page made without a
    // book shows its layout as it is.
    @Test
    public void coverWithoutBookIgnoresReadAndShowsBareCover() throws Exception {
        // Built inline rather than through open, because open waits for cover.book and "nobook"
        // never loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverPageActivity2.class);
        intent.putExtra("book_id", "nobook");
        intent.putExtra("from_type", 1);
        CoverPageActivity2 cover = Robolectric.buildActivity(CoverPageActivity2.class, intent).setup().get();
        // The error layout may not exist until it is inflated, so the poll checks for null before
        // visibility.
        assertTrue(TestUtil.waitFor(() -> cover.findViewById(R.id.ll_loading_page_error) != null
                && cover.findViewById(R.id.ll_loading_page_error).getVisibility() == View.VISIBLE, 10000));
        click(cover.findViewById(R.id.tv_reading));
        // A null result means no activity was started at all.
        assertNull(shadowOf(cover).getNextStartedActivity());

        // A page created without any book; the assertion is only that its view inflates.
        FragmentBookCover page = FragmentBookCover.newInstance(0);
        cover.getSupportFragmentManager().beginTransaction().add(R.id.fr_content, page).commit();
        // Runs the commit now so getView is set before the assertion.
        cover.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(page.getView());
    }

    // Add to shelf stores the book with its newest chapter and the button says so.
    @Test
    public void addToShelf() throws Exception {
        CoverPageActivity2 cover = open("book1", 1);
        TextView add = cover.findViewById(R.id.tv_addshelf);
        click(add);
        // The shelf flag is set at once on click, while the newest chapter number (25, the size of
        // book1's chapter list) arrives later and is polled for.
        assertTrue(dao.isBookSubed("book1"));
        assertEquals(cover.getString(R.string.text_already_addshelf), add.getText().toString());
        assertTrue(TestUtil.waitFor(() -> dao.getBook("book1", 0).id_last_chapter_serial_number == 25, 10000));
    }

    // A shelf book resumes at its place, another starts at the opening page; a chapter row
    // opens that chapter.
    @Test
    public void readResumesOrStarts() throws Exception {
        CoverPageActivity2 cover = open("book1", 1);
        click(cover.findViewById(R.id.tv_reading));
        Intent start = shadowOf(cover).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), start.getComponent().getClassName());
        // Without a shelf entry the reader gets sequence -1; the default 0 makes a missing extra
        // fail this assertion too.
        assertEquals(-1, start.getIntExtra("sequence", 0));

        // Adding to the shelf first gives updateBook a stored row to change.
        click(cover.findViewById(R.id.tv_addshelf));
        // A partial Book that carries only the reading position to store.
        Book place = new Book();
        place.id_book = "book1";
        place.sequence = 3;
        place.offset = 120;
        dao.updateBook(place);
        click(cover.findViewById(R.id.tv_reading));
        Intent resume = shadowOf(cover).getNextStartedActivity();
        assertEquals(3, resume.getIntExtra("sequence", 0));
        assertEquals(120, resume.getIntExtra("offset", 0));

        ViewGroup rows = cover.findViewById(R.id.layout_chapter_name);
        assertTrue(TestUtil.waitFor(() -> rows.getChildAt(2).getVisibility() == View.VISIBLE, 10000));
        // The third row opens sequence 2; the default -5 tells a missing extra apart from a real
        // 0.
        rows.getChildAt(2).performClick();
        assertEquals(2, shadowOf(cover).getNextStartedActivity().getIntExtra("sequence", -5));
    }

    // The catalogue lists every chapter from the server, marks the current one, shows the
    // index for a long list once the chapters arrive (not only from the DB count), and a tap opens
    // the reader there.
    @Test
    public void catalogueListsMarksAndOpensChapter() throws Exception {
        // No fromCover extra here, unlike the for-result test, so a tap starts the reader.
        ActivityCatalog catalog = Robolectric.buildActivity(ActivityCatalog.class, catalogIntent(ActivityCatalog.class, "book1")).setup().get();
        ListView list = catalog.findViewById(R.id.lv_catalog);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getCount() == 25, 10000));
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.ll_index).getVisibility());
        // Lets the list lay out its rows so getChildAt and text colours reflect the adapter.
        TestUtil.settle(100);
        // With no sequence in the Intent, the first row is the marked one.
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));

        // Position and id are both 4, and the reader is expected at sequence 4.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(4, read.getIntExtra("sequence", -5));
    }

    // Opened for a result rather than from the cover, a tapped chapter goes back to the caller and
    // the catalogue closes.
    @Test
    public void catalogueForResultReturnsChapterAndCloses() throws Exception {
        Intent intent = catalogIntent(ActivityCatalog.class, "book1");
        // fromCover false turns a tap into setResult and finish instead of starting the reader.
        intent.putExtra("fromCover", false);
        ActivityCatalog catalog = Robolectric.buildActivity(ActivityCatalog.class, intent).setup().get();
        ListView list = catalog.findViewById(R.id.lv_catalog);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getCount() == 25, 10000));
        TestUtil.settle(100);
        list.performItemClick(list.getChildAt(4), 4, 4);
        // isFinishing proves finish() was called after the result was set.
        assertTrue(catalog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        assertEquals(4, shadowOf(catalog).getResultIntent().getIntExtra("sequence", -5));
    }

    // A short book keeps the index hidden when the chapter tab is chosen again.
    @Test
    public void shortBookKeepsIndexHiddenOnTabSwitch() throws Exception {
        Intent intent = catalogIntent(ActivityCatalogBookMark.class, "book2");
        // Sequence 1 in the Intent makes row 1 the marked row instead of row 0.
        intent.putExtra("sequence", 1);
        ActivityCatalogBookMark catalog = Robolectric.buildActivity(ActivityCatalogBookMark.class, intent).setup().get();
        ListView list = catalog.findViewById(R.id.lv_catalog);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
        TestUtil.settle(100);
        assertTrue(marked(list, 1));
        assertFalse(marked(list, 0));
        RadioGroup tabs = catalog.findViewById(R.id.rg_title_layout);
        // Switching to bookmarks and back reruns the chapter tab's setup, which must keep the
        // index GONE for book2's short list.
        tabs.check(R.id.rb_bookmark);
        tabs.check(R.id.rb_chapter);
        assertEquals(View.GONE, catalog.findViewById(R.id.ll_index).getVisibility());
    }

    /**
     * Builds the cover for the given id and from_type, waits until its book and name view exist,
     * then settles so later lookups see filled views.
     */
    private CoverPageActivity2 open(String id, int fromType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverPageActivity2.class);
        intent.putExtra("book_id", id);
        intent.putExtra("from_type", fromType);
        CoverPageActivity2 cover = Robolectric.buildActivity(CoverPageActivity2.class, intent).setup().get();
        assertTrue(TestUtil.waitFor(() -> cover.book != null && cover.findViewById(R.id.tv_book_name) != null, 10000));
        TestUtil.settle(100);
        return cover;
    }

    private static Intent catalogIntent(Class<?> screen, String id) {
        Book book = new Book();
        book.id_book = id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("book", book);
        return intent;
    }

    /**
     * Detects the current-chapter mark by the blue text colour, and expects each row to be a
     * TextView itself.
     */
    private static boolean marked(ListView list, int row) {
        int blue = list.getResources().getColor(R.color.color_blue_4e8ac1);
        // getChildAt counts visible children only, so the first visible position is subtracted;
        // e.g. with row 3 at the top, row 4 is child 1.
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition())).getCurrentTextColor() == blue;
    }

    private static String text(CoverPageActivity2 cover, int id) {
        return ((TextView) cover.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs work posted by the click, including the debouncer's re-enable,
     * so a second click in the same test is not swallowed.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

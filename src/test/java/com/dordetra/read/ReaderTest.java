/*
 * Drives the reading screen end to end under Robolectric against a local stub server, checking
 * page layout, page turns, chapter loading, offline refusals, reader settings and the end-of-book
 * page. setUp starts the stub server, forces the light resource mode and routes the reader's
 * bindService to a real DownloadService. Each test then opens ReadingActivity through open(),
 * which records the controller for tearDown and returns only once the first chapter is loaded.
 * Tests read private reader state by reflection and check the single application-wide ReadStatus.
 * Touches are given as fractions of the screen size, and a turn counts as complete only after
 * finishTurn has idled the looper and drawn the view.
 */
package com.dordetra.read;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.TestUtil;
import com.dordetra.bean.Book;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.host.AndroidHost;
import com.dordetra.http.DataService;
import com.dordetra.read.animation.CurlAnimationProvider;
import com.dordetra.read.animation.ShiftAnimationProvider;
import com.dordetra.read.animation.SlideAnimationProvider;
import com.dordetra.read.page.PageView;
import com.dordetra.service.CheckNovelUpdateService;
import com.dordetra.service.DownloadService;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.ActivityBookEnd;
import com.dordetra.ui.activity.BookStoreActivity2;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /**
     * Static, so it lives across tests. It holds every controller opened through open() or built
     * directly in a test, and tearDown empties it after each test.
     */
    private static final List<ActivityController<ReadingActivity>> OPENED = new ArrayList<>();

    @Before
    public void setUp() {
        // Started before any reader opens, because opening fetches the chapter list and chapter
        // text over HTTP and requested() inspects the recorded request paths.
        StubServer.start();
        // The day/night test switches this static to "night", so it is reset here to give every
        // test the same starting mode.
        ResourceUtil.mode = "light";
        // Re-registered for each test so each newly opened reader's bind resolves to a fresh
        // service.
        bindDownloadService();
    }

    /** Ends the readers a test opened, so their prefetch stops before the next test. */
    @After
    public void tearDown() {
        for (ActivityController<ReadingActivity> controller : OPENED) {
            // Readers already destroyed are skipped so their lifecycle is not driven a second
            // time. Readers that are only finishing, such as the one that opens the end page,
            // still get pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Emptied so the next test does not revisit controllers whose activities are already
        // destroyed.
        OPENED.clear();
    }

    /** Waits until chapters from..to (sequences) are in the cache. */
    static boolean cached(int from, int to) throws Exception {
        // Polls through TestUtil.waitFor with a 15000 limit and returns its verdict. The range is
        // inclusive, so cached(3, 6) checks sequences 3, 4, 5 and 6 of "book1". The check returns
        // false at the first missing chapter.
        return TestUtil.waitFor(() -> {
            for (int i = from; i <= to; i++) {
                if (!DataCache.isChapterExists(i, "book1")) {
                    return false;
                }
            }
            return true;
        }, 15000);
    }

    /** Lets the reader's bindService reach a real DownloadService, as Android would. */
    static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service through its creation lifecycle. Its onBind result is then
        // registered for the component name, so a bindService call for DownloadService receives
        // that binder.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
    }

    /**
     * The last serial number of 25 matches the 25 chapters the tests expect in the chapter table.
     * The "serialize" attribute selects the serialized-book text on the end page.
     */
    static Book book1() {
        Book book = new Book();
        book.id_book = "book1";
        book.name = "Book One";
        book.penname = "A. Writer";
        book.attribute_book = "serialize";
        book.id_last_chapter_serial_number = 25;
        return book;
    }

    static ReadStatus status() {
        // One shared object: every reader that opens overwrites it, so tests read it only after
        // their latest open().
        return QuApplication.getQuApplication().getReadStatus();
    }

    static IReadDataFactory factory(ReadingActivity activity) {
        // The field names must match the activity's private fields exactly. Renaming either field
        // breaks these lookups at run time, not at compile time.
        return ReflectionHelpers.getField(activity, "dataFactory");
    }

    static NovelHelper helper(ReadingActivity activity) {
        return ReflectionHelpers.getField(activity, "myNovelHelper");
    }

    static PageView page(ReadingActivity activity) {
        // The page view is the first child of the novel_basePageView frame; adding a view before
        // it would break this cast.
        return (PageView) ((FrameLayout) activity.findViewById(R.id.novel_basePageView)).getChildAt(0);
    }

    /** Opens the reader the way the shelf, cover and catalogue do, and waits for the chapter. */
    static ActivityController<ReadingActivity> open(Book book, int sequence, int offset) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("sequence", sequence);
        intent.putExtra("offset", offset);
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        OPENED.add(controller);
        assertTrue(TestUtil.waitFor(() -> factory(controller.get()).currentChapter != null, 15000));
        return controller;
    }

    static void touch(View view, int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        // Fractions are scaled by the reader's screen size. With a screenWidth of 480, fx 0.9
        // gives x 432. Down time and event time are both the current uptime, and the meta state is
        // 0.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                fx * status().screenWidth, fy * status().screenHeight, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned, since it comes from
        // MotionEvent's shared pool.
        event.recycle();
    }

    static void tap(View view, float fx, float fy) {
        // Down and up at the same point with no move in between. The tests rely on the right edge
        // (0.9) turning forward, the left edge (0.1) turning back, the bottom centre turning
        // forward and the upper centre toggling the menu.
        touch(view, MotionEvent.ACTION_DOWN, fx, fy);
        touch(view, MotionEvent.ACTION_UP, fx, fy);
    }

    /** Lets a running turn animation run out and draws the page view, which ends the turn. */
    static void finishTurn(View view) {
        // One second of looper time is taken to outlast any turn animation; the draw that follows
        // then completes the turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bitmap only gives the draw a full-screen target; its pixels are never read.
        view.draw(new Canvas(Bitmap.createBitmap(status().screenWidth, status().screenHeight, Bitmap.Config.ARGB_8888)));
    }

    static void turnForward(View view) {
        // Tap on the right edge at mid height, which the tests use as the forward-turn gesture.
        tap(view, 0.9f, 0.5f);
        finishTurn(view);
    }

    private static boolean requested(String path) {
        // A plain substring match over every recorded request. A path such as "/offset/3" also
        // matches a longer request that contains it, for example one ending "/offset/30".
        for (String request : StubServer.requests()) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int pixel(View view) {
        // A full-screen draw, then a single sample at (1, 1), near the corner where the theme
        // tests expect the background colour rather than text.
        Bitmap bitmap = Bitmap.createBitmap(status().screenWidth, status().screenHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(1, 1);
    }

    /**
     * Records, in drawing order, every string passed to the four-argument drawText before drawing
     * it normally. Other drawText overloads are not recorded.
     */
    private static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void opensAtChapterAndOffsetWithPagedTextAndFoot() throws Exception {
        // The first open at sequence 2 fills the chapter table and caches the chapter. Its page
        // breaks are then used to pick an offset for the second open.
        ReadingActivity first = open(book1(), 2, 0).get();
        assertEquals(25, new BookChapterDao(first, "book1").queryBookChapter().size());
        assertTrue(requested("/v1/book/book1/chapters/batch/offset/3"));
        assertTrue(DataCache.isChapterExists(2, "book1"));
        assertEquals(factory(first).chapterList.get(2).name, status().chapterName);
        assertTrue(status().pageCount > 1);
        // The character offset where page 2 starts. Reopening at page2 + 3 lands three characters
        // into page 2, so the reader must open on currentPage 2, not page 1.
        int page2 = helper(first).getPageStart(2);

        ReadingActivity reader = open(book1(), 2, page2 + 3).get();
        ReadStatus rs = status();
        assertEquals(2, rs.currentPage);
        assertTrue(rs.isCanDrawFootView);
        // Drawn through DrawTextHelper directly, so that every string reaches the recording
        // canvas. The clock text is fixed to "9:30" so that it can be matched.
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(rs.screenWidth, rs.screenHeight, Bitmap.Config.ARGB_8888));
        DrawTextHelper drawText = new DrawTextHelper(reader.getResources(), page(reader), reader);
        drawText.setTimeText("9:30");
        List<String> lines = helper(reader).getPageContent();
        drawText.drawText(canvas, lines);
        assertTrue(canvas.texts.contains(rs.chapterName));
        // Page lines keep their trailing newline in the page content but are drawn without it.
        assertTrue(canvas.texts.contains(lines.get(0).replace("\n", "")));
        // The footer shows "current/total"; with currentPage 2 and 5 pages it reads "2/5". The
        // last string drawn is the percentage.
        assertTrue(canvas.texts.contains("2/" + rs.pageCount));
        assertTrue(canvas.texts.contains("9:30"));
        assertTrue(canvas.texts.get(canvas.texts.size() - 1).endsWith("%"));

        // Sequence -1 opens the cover page. It has no footer, begins with the book name, and one
        // forward turn leads to sequence 0.
        ReadingActivity opening = open(book1(), -1, 0).get();
        assertFalse(status().isCanDrawFootView);
        assertTrue(helper(opening).getPageContent().get(0).startsWith("Book One"));
        turnForward(page(opening));
        assertTrue(TestUtil.waitFor(() -> status().sequence == 0, 10000));
    }

    // The landscape flag left by an earlier reader does not keep a reader opened on a screen that
    // is already landscape blank, in the default mode or in landscape mode.
    @Test
    public void opensOnALandscapeScreenWithTheFlagLeftSet() throws Exception {
        // Makes the configuration landscape before the reader opens. The finally block restores
        // the static flag, which would otherwise leak into later tests.
        RuntimeEnvironment.setQualifiers("+land");
        try {
            Constants.IS_LANDSCAPE = true;
            ReadingActivity reader = open(book1(), 2, 0).get();
            assertFalse(helper(reader).getPageContent().isEmpty());

            // commit() rather than apply(), so the value is written before the next open() reads
            // it.
            prefs().edit().putInt("screen_mode", 2).commit();
            Constants.IS_LANDSCAPE = true;
            ReadingActivity again = open(book1(), 2, 0).get();
            assertFalse(helper(again).getPageContent().isEmpty());
        } finally {
            Constants.IS_LANDSCAPE = false;
        }
    }

    @Test
    public void tapsAndDragsTurnPages() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        PageView view = page(reader);
        ReadStatus rs = status();
        // Waits for the following chapters to be cached, so the forward turns below never wait on
        // the network.
        assertTrue(cached(3, 6));

        tap(view, 0.9f, 0.5f);
        // currentPage and offset change as soon as the tap lands, before finishTurn has run.
        assertEquals(2, rs.currentPage);
        assertEquals(helper(reader).getPageStart(2), rs.offset);
        finishTurn(view);
        tap(view, 0.1f, 0.5f);
        assertEquals(1, rs.currentPage);
        finishTurn(view);
        tap(view, 0.5f, 0.9f);
        assertEquals(2, rs.currentPage);
        finishTurn(view);
        tap(view, 0.5f, 0.4f);
        assertTrue(rs.isMenuShow);
        tap(view, 0.5f, 0.4f);
        assertFalse(rs.isMenuShow);

        // Indexed by Constants.PAGE_MODE: 0 shift, 1 curl, 2 slide. The loop checks that each mode
        // builds its provider and still turns forward.
        Class<?>[] providers = {ShiftAnimationProvider.class, CurlAnimationProvider.class, SlideAnimationProvider.class};
        for (int mode = 0; mode < 3; mode++) {
            Constants.PAGE_MODE = mode;
            // Ranks a position across chapters: sequence 2 page 3 gives 2003, and sequence 3 page
            // 1 gives 3001, which is larger. This holds while a chapter has fewer than 1000 pages.
            int before = rs.sequence * 1000 + rs.currentPage;
            // A right-to-left drag from 0.8 to 0.2 of the width, released at 0.2. In every mode it
            // must move the reader forward, possibly into the next chapter.
            touch(view, MotionEvent.ACTION_DOWN, 0.8f, 0.5f);
            touch(view, MotionEvent.ACTION_MOVE, 0.5f, 0.5f);
            touch(view, MotionEvent.ACTION_MOVE, 0.2f, 0.5f);
            touch(view, MotionEvent.ACTION_UP, 0.2f, 0.5f);
            assertEquals(providers[mode], ReflectionHelpers.getField(view, "provider").getClass());
            finishTurn(view);
            assertTrue(rs.sequence * 1000 + rs.currentPage > before);
        }

        int before = rs.sequence * 1000 + rs.currentPage;
        // Both halves of the key press are dispatched. Volume up must turn back, one page or into
        // the previous chapter.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        finishTurn(view);
        assertTrue(rs.sequence * 1000 + rs.currentPage < before);
    }

    @Test
    public void leavingAutoReadThatIsNotRunningKeepsThePageMode() throws Exception {
        // Modes 1 and 2 are read from the stored page_mode when each reader opens. Both exit calls
        // on a reader that is not auto-reading must leave Constants.PAGE_MODE as it was.
        for (int mode = 1; mode < 3; mode++) {
            prefs().edit().putInt("page_mode", mode).commit();
            PageView view = page(open(book1(), 2, 0).get());
            assertFalse(view.isAutoReadMode());
            view.exitAutoRead();
            assertEquals(mode, Constants.PAGE_MODE);
            view.exitAutoReadNoCancel();
            assertEquals(mode, Constants.PAGE_MODE);
        }
    }

    @Test
    public void cancelledTurnKeepsThePage() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        PageView view = page(reader);
        List<String> before = helper(reader).getPageContent();

        // The drag passes the middle, which already makes currentPage 2. It then returns to 0.9
        // and lifts there, which must cancel the turn back to page 1 at offset 0 with the same
        // lines.
        touch(view, MotionEvent.ACTION_DOWN, 0.8f, 0.5f);
        touch(view, MotionEvent.ACTION_MOVE, 0.4f, 0.5f);
        assertEquals(2, status().currentPage);
        touch(view, MotionEvent.ACTION_MOVE, 0.9f, 0.5f);
        touch(view, MotionEvent.ACTION_UP, 0.9f, 0.5f);
        finishTurn(view);

        assertEquals(1, status().currentPage);
        assertEquals(0, status().offset);
        assertEquals(before, helper(reader).getPageContent());
    }

    @Test
    public void lastPageOpensNextChapterAndFollowingChaptersArePrefetched() throws Exception {
        ReadingActivity reader = open(book1(), 0, 0).get();
        PageView view = page(reader);
        ReadStatus rs = status();
        // Opening at sequence 0 prefetches sequences 1 to 5, loads nextChapter, and requests the
        // batch path asserted below.
        assertTrue(cached(1, 5));
        assertTrue(TestUtil.waitFor(() -> factory(reader).nextChapter != null, 10000));
        assertTrue(requested("/v1/book/book1/chapters/batch/offset/2"));

        // Walks to the last page; one more forward turn must cross into sequence 1 at its first
        // page.
        while (rs.currentPage < rs.pageCount) {
            turnForward(view);
        }
        turnForward(view);
        assertEquals(1, rs.sequence);
        assertEquals(1, rs.currentPage);
        assertEquals(factory(reader).chapterList.get(1).name, rs.chapterName);

        // Turning back from page 1 of sequence 1 must land on the last page of sequence 0. By then
        // pageCount describes chapter 0 again.
        tap(view, 0.1f, 0.5f);
        finishTurn(view);
        assertEquals(0, rs.sequence);
        assertEquals(rs.pageCount, rs.currentPage);
    }

    @Test
    public void menuMovesBetweenChapters() throws Exception {
        ReadingActivity reader = open(book1(), 1, 0).get();
        ReadStatus rs = status();
        // The menu key opens the menu, which holds the chapter-jump buttons and the progress
        // slider.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(rs.isMenuShow);

        reader.findViewById(R.id.novel_jump_next).performClick();
        // The jump loads asynchronously, hence the wait. It always lands on page 1 of the new
        // chapter.
        assertTrue(TestUtil.waitFor(() -> rs.sequence == 2, 10000));
        assertEquals(1, rs.currentPage);
        // The menu key is pressed again before the tap, and the page must then turn from 1 to 2.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        turnForward(page(reader));
        assertEquals(2, rs.currentPage);
        reader.findViewById(R.id.novel_jump_previous).performClick();
        assertTrue(TestUtil.waitFor(() -> rs.sequence == 1, 10000));
        assertEquals(1, rs.currentPage);

        ReadSettingView settings = (ReadSettingView) reader.findViewById(R.id.readSettingView);
        SeekBar bar = (SeekBar) reader.findViewById(R.id.jump_progressbar);
        StatService.recorded.clear();
        // While the slider is dragged, progress maps to a sequence over the 24 steps between
        // chapters. 50 × 24 / 100 is 12, shown one-based as "13/25章". No statistics event is
        // recorded until the drag stops.
        settings.onProgressChanged(bar, 50, true);
        assertEquals("13/25章", ((TextView) reader.findViewById(R.id.novel_txtOverlay_sequence)).getText().toString());
        assertTrue(StatService.recorded.isEmpty());
        // Only releasing the slider loads the chapter: sequence 12, page 1.
        settings.onStopTrackingTouch(bar);
        assertTrue(TestUtil.waitFor(() -> rs.sequence == 12, 10000));
        assertEquals(1, rs.currentPage);
        assertEquals(factory(reader).chapterList.get(12).name, rs.chapterName);
    }

    @Test
    public void offlineOnlyCachedChaptersOpen() throws Exception {
        ReadingActivity reader = open(book1(), 0, 0).get();
        ReadStatus rs = status();
        assertTrue(cached(1, 5));
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Called after the active network is removed; everything below expects the reader to treat
        // the device as offline.
        com.dordetra.util.NetworkUtils.getNetWorkType(reader);
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ReadSettingView settings = (ReadSettingView) reader.findViewById(R.id.readSettingView);
        SeekBar bar = (SeekBar) reader.findViewById(R.id.jump_progressbar);
        String message = reader.getString(R.string.network_error_reload);

        // Progress 84 maps to 84 × 24 / 100 = 20.16, or sequence 20, which is not cached. The jump
        // is refused with the reload toast, and the reader stays at sequence 0.
        settings.onProgressChanged(bar, 84, true);
        settings.onStopTrackingTouch(bar);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, rs.sequence);

        // Counts the unbroken run of cached chapters after sequence 0 once prefetching has
        // settled. If 1 to 5 are cached, last is 5.
        TestUtil.settle(500);
        int cached = 1;
        while (DataCache.isChapterExists(cached + 1, "book1")) {
            cached++;
        }
        final int last = cached;
        // Rounding up keeps the mapped sequence from falling below last. For last 5, ceil(500 /
        // 24.0) is 21, and 21 × 24 / 100 is 5.04, or sequence 5.
        settings.onProgressChanged(bar, (int) Math.ceil(last * 100 / 24.0), true);
        settings.onStopTrackingTouch(bar);
        assertTrue(TestUtil.waitFor(() -> rs.sequence == last, 10000));

        // Cleared so that the wait below can only be satisfied by a new toast from this jump.
        ShadowToast.reset();
        reader.findViewById(R.id.novel_jump_next).performClick();
        assertTrue(TestUtil.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(last, rs.sequence);
    }

    // Offline, a refused "next chapter" leaves the page that was shown.
    @Test
    public void refusedNextChapterKeepsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fetches the chapter list while still online, so the reader knows about the following
        // chapters after the network is removed.
        DataService.getChapterList(app, "book1", 1, Integer.MAX_VALUE);
        StringBuilder text = new StringBuilder();
        // Eighty copies of a line give sequence 2 enough cached text to fill several pages
        // offline.
        for (int i = 0; i < 80; i++) {
            text.append("第三章的一段文字，足够排成好几页。\n");
        }
        DataCache.saveChapter(text.toString(), 2, "book1");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        com.dordetra.util.NetworkUtils.getNetWorkType(app);
        ReadingActivity reader = open(book1(), 2, 0).get();
        ReadStatus rs = status();
        assertTrue(rs.pageCount > 1);
        List<String> shown = helper(reader).getPageContent();

        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.novel_jump_next).performClick();
        String message = reader.getString(R.string.network_error_reload);
        assertTrue(TestUtil.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the refused jump the reader must still be at sequence 2, page 1, showing the same
        // lines.
        assertEquals(2, rs.sequence);
        assertEquals(1, rs.currentPage);
        assertEquals(shown, helper(reader).getPageContent());
    }

    // A failed first load keeps the chapter that was asked for: once the server is back, a tap
    // opens that chapter, not the one after it.
    @Test
    public void failedFirstLoadOpensTheAskedChapterOnTheNextTap() throws Exception {
        // The server is down before the reader opens, so the first chapter load fails and shows
        // the reload toast.
        StubServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class);
        intent.putExtra("book", book1());
        intent.putExtra("sequence", 3);
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        OPENED.add(controller);
        ReadingActivity reader = controller.get();
        String message = reader.getString(R.string.network_error_reload);
        boolean failed = TestUtil.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Restarted before the assertion, so that a failed wait does not leave the server down for
        // later tests.
        StubServer.start();
        assertTrue(failed);

        // The first forward tap after recovery must load the requested sequence 3 itself, with its
        // chapter name from the stub.
        tap(page(reader), 0.9f, 0.5f);
        assertTrue(TestUtil.waitFor(() -> factory(reader).currentChapter != null, 10000));
        assertEquals(3, status().sequence);
        assertEquals("第四章 第一道门", status().chapterName);
    }

    @Test
    public void fontSizeChangesKeepThePlaceAndAreKept() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        ReadStatus rs = status();
        // One forward turn gives a non-zero offset, so keeping the place is actually tested.
        turnForward(page(reader));
        int offset = rs.offset;
        int pages = rs.pageCount;
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View increase = reader.findViewById(R.id.act_novel_increase_btn);
        View decrease = reader.findViewById(R.id.act_novel_decrease_btn);

        // One increase gives 20, stored under novel_font_size.
        increase.performClick();
        assertEquals(20, Constants.FONT_SIZE);
        assertEquals(20, prefs().getInt("novel_font_size", 0));
        // Five decreases, then seven increases. Twenty steps down in two-point steps to the
        // minimum of 10 after i == 4, disabling the decrease button. Seven steps up then reach 24.
        for (int i = 0; i < 12; i++) {
            (i < 5 ? decrease : increase).performClick();
            NovelHelper helper = helper(reader);
            // After every re-layout the offset is unchanged, and currentPage is the page
            // containing it: its start is at or before the offset, and the next page starts after
            // it.
            assertEquals(offset, rs.offset);
            assertTrue(helper.getPageStart(rs.currentPage) <= offset);
            assertTrue(rs.currentPage == rs.pageCount || helper.getPageStart(rs.currentPage + 1) > offset);
            if (i == 4) {
                assertEquals(10, Constants.FONT_SIZE);
                assertFalse(decrease.isEnabled());
            }
        }
        assertEquals(24, Constants.FONT_SIZE);
        increase.performClick();
        increase.performClick();
        increase.performClick();
        // Three more steps reach the maximum of 30, which disables the increase button. The larger
        // type needs more pages than before.
        assertEquals(30, Constants.FONT_SIZE);
        assertFalse(increase.isEnabled());
        assertTrue(rs.pageCount > pages);

        // The static is overwritten before reopening; a reader opened afterwards must restore 30
        // from the preferences.
        Constants.FONT_SIZE = 18;
        open(book1(), 2, 0);
        assertEquals(30, Constants.FONT_SIZE);
    }

    @Test
    public void spacingTypefaceAndThemesApplyAndAreKept() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        ReadStatus rs = status();
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

        reader.findViewById(R.id.reading_space_1_0).performClick();
        assertEquals(1.0f, Constants.READ_INTERLINEAR_SPACE, 0.001f);
        int widePages = rs.pageCount;
        // Tighter spacing fits more lines on a page, so pageCount must drop. The preference stores
        // 0 for this choice, not the float.
        reader.findViewById(R.id.reading_space_0_2).performClick();
        assertEquals(0.2f, Constants.READ_INTERLINEAR_SPACE, 0.001f);
        assertEquals(0, prefs().getInt("read_interlinear_space", -1));
        assertTrue(rs.pageCount < widePages);

        reader.findViewById(R.id.reading_typeface3).performClick();
        assertEquals(0, Constants.READ_TYPEFACE_TYPE);
        assertEquals(0, prefs().getInt("read_typeface_type", -1));

        PageView view = page(reader);
        int[] themes = {R.id.reading_bg_first, R.id.reading_bg_second, R.id.reading_bg_third,
                R.id.reading_bg_fourth, R.id.reading_bg_fifth};
        int[] backgrounds = {R.color.reading_bg_day, R.color.reading_bg_5, R.color.reading_bg_eye,
                R.color.reading_bg_4, R.color.reading_bg_night3};
        // Visited last to first, so each click changes the theme. The theme button at index i sets
        // Constants.MODE to i + 1, and the page background must show that theme's colour.
        for (int i = themes.length - 1; i >= 0; i--) {
            reader.findViewById(themes[i]).performClick();
            assertEquals(i + 1, Constants.MODE);
            assertEquals(reader.getResources().getColor(backgrounds[i]), pixel(view));
        }
        reader.findViewById(R.id.reading_bg_third).performClick();
        // Night mode sets MODE 6 and the "night" resources. Switching back restores the theme
        // chosen before, 3, which is also what gets stored.
        reader.findViewById(R.id.iv_day_night).performClick();
        assertEquals(6, Constants.MODE);
        assertEquals("night", ResourceUtil.mode);
        assertEquals(reader.getResources().getColor(R.color.reader_bg_night), pixel(view));
        reader.findViewById(R.id.iv_day_night).performClick();
        assertEquals(3, Constants.MODE);
        assertEquals(3, prefs().getInt("content_mode", -1));

        // The statics are overwritten before reopening, so matching values below can only come
        // from the stored preferences.
        Constants.MODE = 1;
        Constants.READ_INTERLINEAR_SPACE = 0.5f;
        Constants.READ_TYPEFACE_TYPE = 3;
        ReadingActivity again = open(book1(), 2, 0).get();
        assertEquals(3, Constants.MODE);
        assertEquals(0.2f, Constants.READ_INTERLINEAR_SPACE, 0.001f);
        assertEquals(0, Constants.READ_TYPEFACE_TYPE);
        assertEquals(again.getResources().getColor(R.color.reading_bg_eye), pixel(page(again)));
    }

    @Test
    public void brightnessFollowsSystemOrSliderAndIsKept() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.read_bright_night).performClick();
        SeekBar bar = (SeekBar) reader.findViewById(R.id.bright_manager_progressbar);
        ReadSettingView settings = (ReadSettingView) reader.findViewById(R.id.readSettingView);

        // Clicking the system-brightness button here turns automatic brightness off, which lets
        // the slider buttons take effect.
        reader.findViewById(R.id.btn_bright_system).performClick();
        assertFalse(prefs().getBoolean("auto_brightness", true));
        int start = bar.getProgress();
        reader.findViewById(R.id.reading_brightness_down).performClick();
        // The buttons move the slider by 20. The window brightness is (progress + 20) / 255:
        // progress start - 20 gives start / 255, and progress 100 gives 120 / 255 below.
        assertEquals(start - 20, bar.getProgress());
        assertEquals(start / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The stored value is the slider progress, not the window brightness.
        assertEquals(start - 20, prefs().getInt("screen_bright", -1));
        reader.findViewById(R.id.reading_brightness_up).performClick();
        assertEquals(start, bar.getProgress());

        StatService.recorded.clear();
        bar.setProgress(100);
        // Both the drag and its release are delivered. The release applies the brightness and
        // records the first statistics event.
        settings.onProgressChanged(bar, 100, true);
        settings.onStopTrackingTouch(bar);
        assertEquals(120 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(StatService.recorded.get(0).startsWith("read_page_brightness"));

        ReadingActivity again = open(book1(), 2, 0).get();
        // A new reader applies the stored progress at once: 100 gives 120 / 255.
        assertEquals(120 / 255f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        again.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Clicking the system button again turns automatic brightness back on.
        again.findViewById(R.id.btn_bright_system).performClick();
        assertTrue(prefs().getBoolean("auto_brightness", false));
    }

    @Test
    public void pastTheLastPageTheEndPageOpensTheStore() throws Exception {
        // Sequence 24 is the last of the 25 chapters, so tapping forward past its last page has no
        // chapter to open.
        ReadingActivity reader = open(book1(), 24, 0).get();
        ReadStatus rs = status();
        while (rs.currentPage < rs.pageCount) {
            turnForward(page(reader));
        }
        // The tap finishes the reader and starts the end page with the book in its intent.
        tap(page(reader), 0.9f, 0.5f);
        assertTrue(reader.isFinishing());
        Intent end = shadowOf(reader).getNextStartedActivity();
        assertEquals(ActivityBookEnd.class.getName(), end.getComponent().getClassName());

        ActivityBookEnd bookEnd = Robolectric.buildActivity(ActivityBookEnd.class, end).setup().get();
        assertEquals(bookEnd.getString(R.string.reading_end_serialize),
                ((TextView) bookEnd.findViewById(R.id.tv_text_desc)).getText().toString());
        bookEnd.findViewById(R.id.tv_go_bookstore).performClick();
        assertEquals(BookStoreActivity2.class.getName(),
                shadowOf(bookEnd).getNextStartedActivity().getComponent().getClassName());

        // A finished book is told it is finished.
        Book book = (Book) end.getSerializableExtra("book");
        book.attribute_book = "finish";
        end.putExtra("book", book);
        ActivityBookEnd finished = Robolectric.buildActivity(ActivityBookEnd.class, end).setup().get();
        assertEquals(finished.getString(R.string.reading_end_finish),
                ((TextView) finished.findViewById(R.id.tv_text_desc)).getText().toString());
    }

    // The update check stores only the newest chapter and flags the book; the reader fetches the
    // whole list first, so reading on goes through every new chapter in order.
    @Test
    public void chaptersFoundByTheUpdateCheckAreReadInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost();
        Book book = book1();
        // Only 20 chapters are known locally and stored, while the stub serves 25, so the update
        // check has newer chapters to find.
        book.id_last_chapter_serial_number = 20;
        BookDaoHelper.getInstance(app).insertBook(book);
        DataService.getChapterList(app, "book1", 1, 20);
        CheckNovelUpdateService.startChkUpdService(app);
        // Firing the alarm that the service scheduled runs the check. The book's
        // chapters_need_update flag must become 1.
        assertTrue(host.fireNextAlarm() >= 0);
        assertTrue(TestUtil.waitFor(() -> BookDaoHelper.getInstance(app).getBook("book1", 0).chapters_need_update == 1, 5000));

        // Sequence 19 is the last locally known chapter (serial 20), and jumping next must reach
        // sequence 20, serial 21.
        ReadingActivity reader = open(book, 19, 0).get();
        ReadStatus rs = status();
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.novel_jump_next).performClick();
        assertTrue(TestUtil.waitFor(() -> rs.sequence == 20, 10000));
        assertEquals("第二十一章 分别", rs.chapterName);
        ArrayList<Chapter> stored = new BookChapterDao(reader, "book1").queryBookChapter();
        assertEquals(25, stored.size());
        // After the reader has refreshed, the table holds all 25 chapters with serial numbers 1 to
        // 25 in order. Serial numbers are one-based, while sequences are zero-based.
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(i + 1, stored.get(i).serial_number);
        }
    }

    @Test
    public void paginationKeepsEveryCharacterInOrder() throws Exception {
        ReadingActivity reader = open(book1(), 1, 0).get();
        ReadStatus rs = status();
        NovelHelper helper = helper(reader);
        // Carriage returns are removed because the page lines are compared without them; line
        // feeds are kept.
        String text = DataCache.getChapterFromCache(1, "book1").replace("\r", "");
        assertTrue(rs.pageCount > 1);
        StringBuilder joined = new StringBuilder();
        for (int page = 1; page <= rs.pageCount; page++) {
            // currentPage is set directly, so getPageContent returns that page without any turn
            // being run.
            rs.currentPage = page;
            // Each page starts exactly where the text joined so far ends. Pages therefore tile the
            // chapter with no gap or overlap, and the full join must equal the cached text.
            assertEquals(joined.length(), helper.getPageStart(page));
            for (String line : helper.getPageContent()) {
                joined.append(line);
            }
        }
        assertEquals(text, joined.toString());
    }
}

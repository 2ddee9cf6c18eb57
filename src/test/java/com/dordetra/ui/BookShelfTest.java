/*
 * Robolectric tests that drive the bookshelf screen, MainActivity, against the stub HTTP server
 * and the book database. Each test puts books on the shelf with shelve or shelveWithChapters and
 * opens the shelf with openShelf. It then acts through click, swipe and pull, which all feed drag.
 * Finally it checks cell views, started intents, toasts, the stub server's request log and stored
 * rows. setUp must run first each time, because stub server logs and static state in QuApplication
 * and NetworkUtils outlive a single test's application. The update tests fire the scheduled alarm
 * through AndroidHost and read posted notifications from the shadow NotificationManager.
 */
package com.dordetra.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.TestUtil;
import com.dordetra.bean.Book;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.host.AndroidHost;
import com.dordetra.http.DataService;
import com.dordetra.read.DataCache;
import com.dordetra.service.CheckNovelUpdateService;
import com.dordetra.service.DownloadService;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.BookStoreActivity2;
import com.dordetra.ui.activity.MainActivity;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.ui.activity.SettingActivity;
import com.dordetra.ui.adapter.BookListAdapter;
import com.dordetra.util.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    /**
     * This test's application, the Context for the DAO, the default preferences and every system
     * service read here.
     */
    private Application app;
    /**
     * A new host each test. openShelf settles it, and the alarm tests call fireNextAlarm on it,
     * counting a negative result as failure.
     */
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        // The server is started before every test, and its request log is emptied so that count
        // and requests see only this test's GETs.
        StubServer.start();
        StubServer.clearRequests();
        // The service of an earlier test's application must not stand in for this one's.
        QuApplication.setDownloadService(null);
        app = RuntimeEnvironment.getApplication();
        // NETWORK_TYPE is static too: read it from this application's connectivity.
        NetworkUtils.getNetWorkType(app);
        host = new AndroidHost();
        // Tests run at any hour: the push time window is off unless a test sets it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_time", false).commit();
    }

    // Cover, name, read/total chapters and the update badge, updated books first, the add
    // tile last; tapping a book resumes reading where the user left off.
    @Test
    public void shelfListsBooksWithBadgeAndAddTile() throws Exception {
        // book3 has status 0 and book1 has status 1, so book1 sorts first although it was inserted
        // second. The list holds three children: book1, book3 and the add tile.
        shelve("book3", "The Lighthouse Keeper", 4, -2, 0);
        shelve("book1", "星河旅人", 25, 4, 1);
        MainActivity main = openShelf();
        RecyclerView rv = main.findViewById(R.id.rv_view);
        assertEquals(3, rv.getChildCount());

        View first = rv.getChildAt(0);
        assertEquals("星河旅人", text(first, R.id.tv_title));
        // The shown chapter is sequence plus one, so sequence 4 reads as chapter 5, and the total
        // is id_last_chapter_serial_number, 25.
        assertEquals("读到第5章 / 共25章", text(first, R.id.tv_chapter));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tag).getVisibility());
        assertNotNull(((ImageView) first.findViewById(R.id.iv_image)).getDrawable());
        // book3's update_status of 0 leaves its badge gone.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.iv_tag).getVisibility());
        // The third child is the add tile, which holds ll_book_empty in place of a book cell.
        assertNotNull(rv.getChildAt(2).findViewById(R.id.ll_book_empty));

        // click idles the main looper, so the debounced click has started its activity before
        // started reads the queue.
        click(first.findViewById(R.id.ll_book));
        Intent read = started(main, ReadingActivity.class);
        // The extra carries the raw sequence 4, not the shown 5. The default of -9 makes a missing
        // extra fail.
        assertEquals(4, read.getIntExtra("sequence", -9));
        assertEquals("book1", ((Book) read.getSerializableExtra("book")).id_book);
    }

    // The add tile, the store button and a right-to-left swipe open the store; the settings
    // button and a left-to-right swipe open Settings.
    @Test
    public void addTileStoreButtonAndSwipesOpenStoreAndSettings() throws Exception {
        // With one book, child 0 is its cell and child 1 is the add tile.
        shelve("book2", "竹林茶话", 5, -2, 0);
        MainActivity main = openShelf();
        RecyclerView rv = main.findViewById(R.id.rv_view);

        // Each started call takes the next intent off the shadow's queue, so every action here
        // must start exactly one activity, in this order.
        click(rv.getChildAt(1).findViewById(R.id.ll_book_empty));
        started(main, BookStoreActivity2.class);
        click(main.findViewById(R.id.tv_right));
        started(main, BookStoreActivity2.class);
        swipe(main.findViewById(R.id.rl_book_shelf), -300);
        started(main, BookStoreActivity2.class);

        click(main.findViewById(R.id.iv_left));
        started(main, SettingActivity.class);
        swipe(main.findViewById(R.id.rl_book_shelf), 300);
        started(main, SettingActivity.class);
    }

    // A pull fetches the newest chapters, badges the updated book and toasts the count; a
    // second pull within 30 s asks nothing.
    @Test
    public void pullToRefreshFetchesNewestChaptersOnceIn30s() throws Exception {
        // The book's total is 20 and its update_status is 0, so no badge shows before the pull.
        shelveWithChapters("book1", "星河旅人", 20);
        MainActivity main = openShelf();
        RecyclerView rv = main.findViewById(R.id.rv_view);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.iv_tag).getVisibility());

        pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout));
        // The badge appears only after the network answer, so the test polls for up to 5000 ms
        // instead of asserting at once.
        assertTrue(TestUtil.waitFor(() -> rv.getChildAt(0).findViewById(R.id.iv_tag).getVisibility() == View.VISIBLE, 5000));
        // Exactly one chapters/last GET was made, and its query names book1.
        assertEquals(1, count("/v1/chapters/last"));
        assertTrue(StubServer.requests().toString().contains("id=book1"));
        // The virtual clock moves on 1.1 s so that a toast posted with a delay is shown before it
        // is read.
        idle(1100);
        // Five new chapters above the 20 stored are counted, and the status saved in the database
        // becomes 1.
        assertEquals("《星河旅人》更新了5章", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BookDaoHelper.getInstance(app).getBook("book1", 0).update_status);

        pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout));
        // No request is awaited. The wait only lets the pull's posted work run, so that an
        // unwanted second GET would show in the count.
        TestUtil.settle(300);
        assertEquals(1, count("/v1/chapters/last"));
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
    }

    // A long press enters delete mode, Done leaves it; selected books are counted and, once
    // confirmed, leave the shelf and the database.
    @Test
    public void deleteModeSelectsConfirmsAndDeletes() throws Exception {
        shelve("book2", "竹林茶话", 5, -2, 0);
        shelve("book3", "The Lighthouse Keeper", 4, -2, 0);
        MainActivity main = openShelf();
        RecyclerView rv = main.findViewById(R.id.rv_view);

        // A long press shows the bottom delete bar, and Done hides it again.
        rv.getChildAt(0).findViewById(R.id.ll_book).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottom).getVisibility());
        click(main.findViewById(R.id.tv_delete_done));
        assertEquals(View.GONE, main.findViewById(R.id.rl_bottom).getVisibility());

        rv.getChildAt(0).findViewById(R.id.ll_book).performLongClick();
        // The first long press in the new mode selects the pressed book. The wait lets the mode
        // switch finish before the next tap, which in delete mode selects instead of opening.
        TestUtil.settle(100);
        click(rv.getChildAt(1).findViewById(R.id.ll_book));
        // The long-pressed book plus the tapped one make two.
        assertEquals("已选择2本", ((TextView) main.findViewById(R.id.tv_delete_num)).getText().toString());

        click(main.findViewById(R.id.tv_delete));
        // The delete button opens a confirmation dialog, and only its confirm button removes the
        // books.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_confirm));
        // Removal finishes later than the click, so the test polls for the empty-shelf view and
        // then checks that no rows remain.
        assertTrue(TestUtil.waitFor(() -> main.findViewById(R.id.bookshelf_empty).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, BookDaoHelper.getInstance(app).getBooksCount());
        assertEquals(View.GONE, main.findViewById(R.id.rl_bottom).getVisibility());
    }

    // "cache" in delete mode downloads every chapter through DownloadService, the cell shows
    // the progress, and a cached chapter then opens with no network.
    @Test
    public void cacheDownloadsChaptersThatOpenOffline() throws Exception {
        shelve("book2", "竹林茶话", 5, -2, 0);
        MainActivity main = openShelf();
        // openShelf only waits for the service to exist. Here the test also waits until it holds
        // book2's task, before cache is pressed.
        assertTrue(TestUtil.waitFor(() -> QuApplication.getDownloadService().containTask("book2"), 5000));
        RecyclerView rv = main.findViewById(R.id.rv_view);
        rv.getChildAt(0).findViewById(R.id.ll_book).performLongClick();
        click(main.findViewById(R.id.tv_cache));

        DownloadService service = QuApplication.getDownloadService();
        // The download runs off the main thread, so the test polls for up to 10 s until the task's
        // state is FINISH.
        assertTrue(TestUtil.waitFor(() -> service.getDownBookTask("book2").state == BookListAdapter.DownloadState.FINISH, 10000));
        TestUtil.settle(200);
        assertEquals("竹林茶话缓存完成", ShadowToast.getTextOfLatestToast());
        // Chapters 0 to 4 are the five the book was shelved with, and each must be on disk.
        for (int i = 0; i < 5; i++) {
            assertTrue(DataCache.isChapterExists(i, "book2"));
        }
        assertEquals(100, ((ProgressBar) rv.getChildAt(0).findViewById(R.id.pb_book_download)).getProgress());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device is offline, and clearing the log makes any request
        // from here on visible.
        shadowOf(cm).setActiveNetworkInfo(null);
        StubServer.clearRequests();
        // The list runs from chapter 1 to Integer.MAX_VALUE. Index 2, the third chapter, matches
        // cache index 2.
        Chapter chapter = DataService.getChapterList(app, "book2", 1, Integer.MAX_VALUE).get(2);
        Chapter read = DataService.getChapter(app, chapter, 1);
        assertEquals(DataCache.getChapterFromCache(2, "book2"), read.content);
        // The content must be real text, neither empty nor the literal string "null".
        assertFalse(read.content.isEmpty() || "null".equals(read.content));
        // An empty log proves the chapter came from the cache alone.
        assertTrue(StubServer.requests().isEmpty());
    }

    // The update alarm stores the new chapters and posts the notification; its tap opens
    // MainActivity with book_id, which opens that book.
    @Test
    public void updateAlarmNotifiesAndTapOpensTheBook() throws Exception {
        shelveWithChapters("book1", "星河旅人", 20);
        // Starting the check schedules the alarm, and fireNextAlarm runs it at once instead of
        // waiting for its time.
        CheckNovelUpdateService.startChkUpdService(app);
        assertTrue(host.fireNextAlarm() >= 0);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestUtil.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000));
        assertEquals(1, BookDaoHelper.getInstance(app).getBook("book1", 0).update_status);
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        // Sending the notification's PendingIntent acts as the user's tap, and the settle lets the
        // start it triggers run.
        n.contentIntent.send();
        TestUtil.settle(200);
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("book1", toMain.getStringExtra("book_id"));
        // The tap also removes the notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Building MainActivity with the tap's intent makes its book_id extra open ReadingActivity
        // for book1 without any click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent read = started(main, ReadingActivity.class);
        assertEquals("book1", ((Book) read.getSerializableExtra("book")).id_book);
    }

    // After the process was killed, the alarm's check reaches a new service instance.
    @Test
    public void updateAlarmChecksInAFreshService() throws Exception {
        shelveWithChapters("book1", "星河旅人", 20);
        Intent check = new Intent(app, CheckNovelUpdateService.class).setAction(CheckNovelUpdateService.ACTION_CHKUPDATE);
        // The service is created and sent ACTION_CHKUPDATE directly, with flags 0 and startId 1.
        // startChkUpdService is never called, so no earlier instance holds state.
        Robolectric.buildService(CheckNovelUpdateService.class, check).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestUtil.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000));
        assertEquals(1, BookDaoHelper.getInstance(app).getBook("book1", 0).update_status);
    }

    // Outside the push time window the update is stored but no notification is posted.
    @Test
    public void noNotificationOutsideThePushTimeWindow() throws Exception {
        // The hour two ahead, wrapped by 24: at 23 h this gives 1, so the window 1:00 to 1:30
        // cannot contain the current time.
        int away = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_time", true)
                .putInt("push_time_start_hour", away).putInt("push_time_start_minute", 0)
                .putInt("push_time_stop_hour", away).putInt("push_time_stop_minute", 30).commit();
        shelveWithChapters("book1", "星河旅人", 20);
        CheckNovelUpdateService.startChkUpdService(app);
        assertTrue(host.fireNextAlarm() >= 0);

        // A status of 1 shows the check has stored the update. The 300 ms settle then gives a
        // notification time to appear before the test asserts that none did.
        assertTrue(TestUtil.waitFor(() -> BookDaoHelper.getInstance(app).getBook("book1", 0).update_status == 1, 5000));
        TestUtil.settle(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    // The shelf on screen shows what the update alarm stored, without being left.
    @Test
    public void updateAlarmRefreshesTheShelfOnScreen() throws Exception {
        shelveWithChapters("book1", "星河旅人", 20);
        MainActivity main = openShelf();
        RecyclerView rv = main.findViewById(R.id.rv_view);
        assertTrue(text(rv.getChildAt(0), R.id.tv_chapter).endsWith("共20章"));

        // The alarm fired here is the one openShelf scheduled through startChkUpdService.
        assertTrue(host.fireNextAlarm() >= 0);
        assertTrue(TestUtil.waitFor(() -> rv.getChildAt(0).findViewById(R.id.iv_tag).getVisibility() == View.VISIBLE, 5000));
        // The same cell now shows the total of 25 and the badge, while the activity stayed open
        // throughout.
        assertTrue(text(rv.getChildAt(0), R.id.tv_chapter).endsWith("共25章"));
    }

    // The shelf's guide shows on the first visit, closes, and does not show again.
    @Test
    public void shelfGuideShowsOnceAndCloses() throws Exception {
        MainActivity main = openShelf();
        View close = main.findViewById(R.id.shelf_guide_close);
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(close.isShown());
        click(close);
        assertFalse(close.isShown());

        MainActivity again = openShelf();
        // The second MainActivity builds no guide at all, so the first visit is remembered beyond
        // the activity.
        assertNull(again.findViewById(R.id.shelf_guide_close));
    }

    /**
     * Inserts a serialized book straight into the database, with the cover URL on the stub host.
     * Only the last chapter number, the reading sequence and the update status vary between
     * callers.
     */
    private Book shelve(String id, String name, int last, int sequence, int updateStatus) {
        Book b = new Book();
        b.id_book = id;
        b.name = name;
        b.image_book = "http://api.reader.example:9090/images/cover1.png";
        b.attribute_book = "serialize";
        b.id_last_chapter_serial_number = last;
        b.sequence = sequence;
        b.update_status = updateStatus;
        BookDaoHelper.getInstance(app).insertBook(b);
        return b;
    }

    /** On the shelf with its first n chapters in its chapter database. */
    private void shelveWithChapters(String id, String name, int n) throws Exception {
        shelve(id, name, n, -2, 0);
        // Fetching chapters 1 to n from the stub stores them, so later update checks compare
        // against n.
        DataService.getChapterList(app, id, 1, n);
    }

    /** The main window as the splash leaves it: the update service started, the shelf bound. */
    private MainActivity openShelf() throws Exception {
        // Startup is repeated as the shelf expects it: the check service is started and the host
        // is settled before the activity is built.
        CheckNovelUpdateService.startChkUpdService(app);
        host.settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests use both the download service and frameBookHelper's update service, so the helper
        // waits until both are bound.
        assertTrue(TestUtil.waitFor(() -> QuApplication.getDownloadService() != null
                && main.frameBookHelper.getUpdateService() != null, 5000));
        TestUtil.settle(100);
        return main;
    }

    private static Intent started(MainActivity main, Class<?> cls) {
        // Each call removes one intent from the activity's started queue, so calls must match the
        // starts one for one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A click, then the main looper runs what it posted (the binder's click debounce too). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Counts logged lines that begin with "GET " plus the path, so any query string after the path
     * still counts.
     */
    private static int count(String path) {
        int n = 0;
        for (String r : StubServer.requests()) {
            if (r.startsWith("GET " + path)) n++;
        }
        return n;
    }

    private static void idle(long ms) {
        // Runs the main looper's work due within the next ms, moving its virtual clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void swipe(View v, int dx) {
        // A horizontal drag at y 200, starting from x 160.
        drag(v, 160, 200, 160 + dx, 200);
    }

    /**
     * A pull down shows the spinner; the layout tells its listener when the spinner's animation
     * ends, which needs drawn frames that Robolectric does not make, so the test tells it then.
     */
    private static void pull(SwipeRefreshLayout v) throws Exception {
        drag(v, 100, 20, 100, 420);
        assertTrue(v.isRefreshing());
        // The listener is a private field read by reflection, so a rename in the support library
        // breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // One finger stroke: a down at t, ten moves every 10 ms, each a further tenth of the path,
        // and an up at t+120. For x 160 to -140 the moves run 130, 100 and on down to -140.
        long t = SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<>();
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            events.add(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        events.add(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        for (MotionEvent e : events) {
            v.dispatchTouchEvent(e);
        }
    }
}

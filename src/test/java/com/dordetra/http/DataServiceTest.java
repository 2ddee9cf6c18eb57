/*
 * Calls the data layer directly, against StubServer, and checks both the returned values and what
 * is left in the database and chapter cache. Handler-reporting calls are run through call, and
 * callback-reporting calls through callBack; both block until a reply arrives or the wait fails.
 * The server's catalogue is fixed at 25 chapters for book1, which fixes the counts asserted here.
 * One test bypasses the stub with a local socket that sends a truncated response.
 */
package com.dordetra.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordetra.TestUtil;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookUpdate;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.read.DataCache;
import com.dordetra.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The data calls of DataServiceNew / DataService that no screen test takes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    /**
     * Message what codes handed to the calls under test; the tests tell success from failure by
     * which one comes back.
     */
    private static final int OK = 1, ERR = 2;
    private Context context;

    private interface Call {
        void run(Handler handler);
    }

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs a Handler-reporting call and returns the one message it delivers. */
    private Message call(Call call) throws Exception {
        final List<Message> messages = new ArrayList<>();
        call.run(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept.
                messages.add(Message.obtain(msg));
            }
        });
        // Only the first message is returned; the call fails with "no reply" if none arrives
        // within the wait.
        assertTrue("no reply", TestUtil.waitFor(() -> !messages.isEmpty(), 10000));
        return messages.get(0);
    }

    /** Runs a callback-reporting call and returns what reached onSuccess. */
    private Object callBack(Consumer<DataServiceNew.DataServiceCallBack> call) throws Exception {
        // One-element arrays act as mutable holders, since the anonymous class can only capture
        // effectively final locals.
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        call.accept(new DataServiceNew.DataServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                result[0] = object;
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                // Any error fails the test rather than counting as a reply.
                throw new AssertionError(e);
            }
        });
        assertTrue("no reply", TestUtil.waitFor(() -> done[0], 10000));
        return result[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chapterListIsStoredAndMarksTheShelfBook() throws Exception {
        Book book = new Book();
        book.id_book = "book1";
        // The book is put on the shelf first so the call has a stored book to update.
        BookDaoHelper.getInstance(context).insertBook(book);

        Message msg = call(h -> DataServiceNew.getChapterList(context, "book1", 1, Integer.MAX_VALUE - 1, h, OK, ERR));
        List<Chapter> chapters = (List<Chapter>) msg.obj;
        // The server has 25 chapters for book1, and they arrive with serial numbers 1 to 25 in
        // order.
        assertEquals(25, chapters.size());
        for (int i = 0; i < chapters.size(); i++) {
            assertEquals(i + 1, chapters.get(i).serial_number);
        }
        assertEquals(chapters.size(), new BookChapterDao(context, "book1").queryBookChapter().size());
        // The shelf book's last chapter serial is raised to the chapter count, 25.
        assertEquals(chapters.size(), BookDaoHelper.getInstance(context).getBook("book1", 0).id_last_chapter_serial_number);
    }

    private static Chapter chapter(String id_book, int serial) {
        Chapter chapter = new Chapter();
        chapter.id_book = id_book;
        chapter.serial_number = serial;
        // sequence is zero-based, so serial 5 has sequence 4, which is also its index in
        // DataCache.
        chapter.sequence = serial - 1;
        chapter.status_chapter = "enable";
        return chapter;
    }

    @Test
    public void chapterBatchIsCachedByIndexAndThenReadFromTheCache() throws Exception {
        Chapter got = DataService.getChapter(context, chapter("book1", 5), 1);
        assertEquals(5, got.serial_number);
        assertFalse(got.content.isEmpty());
        // The chapter with serial 5 is cached under index 4.
        assertEquals(got.content, DataCache.getChapterFromCache(4, "book1"));

        int asked = StubServer.requests().size();
        assertEquals(got.content, DataService.getChapter(context, chapter("book1", 5), 1).content);
        // The second fetch must make no new request, so it came from the cache.
        assertEquals(asked, StubServer.requests().size());
    }

    @Test
    public void everyChapterOfTheBatchIsCached() throws Exception {
        // The stand-in server answers a batch with at least three chapters from the asked one on.
        Chapter got = DataService.getChapter(context, chapter("book1", 10), 1);
        assertEquals(10, got.serial_number);
        // Indexes 9 to 11 are serials 10 to 12; the literal "null" is rejected too, as that is
        // what a null content may be stored as.
        for (int index = 9; index <= 11; index++) {
            String cached = DataCache.getChapterFromCache(index, "book1");
            assertFalse(cached == null || cached.isEmpty() || "null".equals(cached));
        }
    }

    @Test
    public void bodyCutOffWhileReadingIsAFailure() throws Exception {
        // The connection drops inside the first chunk of the body.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                // One read takes in the request before the reply is sent.
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                        + "400\r\n{\"success\":true,\"chapters\":[").getBytes("UTF-8"));
            } catch (IOException ignored) {
            }
        }).start();
        try {
            DataNet.getChapterBatch("http://127.0.0.1:" + server.getLocalPort() + "/v1/book/book1/chapters/batch/offset/1/limit/1");
            fail("no IOException");
        } catch (IOException expected) {
        } finally {
            // Closing in finally frees the port even when the call does not throw.
            server.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newestChaptersCountNewOnesForShelfBooks() throws Exception {
        Book book = new Book();
        book.id_book = "book1";
        BookDaoHelper.getInstance(context).insertBook(book);
        // Storing a single chapter gives the update count a known base.
        BookChapterDao dao = new BookChapterDao(context, "book1");
        Chapter first = new Chapter();
        first.id_book = "book1";
        first.id_chapter = "only-stored";
        first.serial_number = 1;
        dao.insertBookChapter(new ArrayList<>(Arrays.asList(first)));
        Book other = new Book();
        // book2 is never inserted into the shelf database, and the call returns no update for it.
        other.id_book = "book2";

        List<BookUpdate> updates = (List<BookUpdate>) callBack(
                cb -> DataServiceNew.getNovelUpdateNew(context, new ArrayList<>(Arrays.asList(book, other)), cb));

        assertEquals(1, updates.size());
        BookUpdate update = updates.get(0);
        assertEquals("book1", update.id_book);
        assertEquals(25, update.serial_number);
        // With one chapter stored and 25 on the server, update_count is 24.
        assertEquals(update.serial_number - 1, update.update_count);
        Book stored = BookDaoHelper.getInstance(context).getBook("book1", 0);
        // The shelf book is marked as updated and its last serial moves to 25.
        assertEquals(1, stored.update_status);
        assertEquals(update.serial_number, stored.id_last_chapter_serial_number);
    }

    @Test
    public void missingBookReachesTheErrorPath() throws Exception {
        Message msg = call(h -> DataServiceNew.getBookInfo("no-such-book", h, OK, ERR));
        // An unknown book reaches the ERR code, not an exception.
        assertEquals(ERR, msg.what);
        try {
            DataService.getChapter(context, chapter("no-such-book", 1), 1);
            fail("no IOException");
        } catch (IOException expected) {
            // A failed fetch leaves nothing cached under index 0, the sequence of serial 1.
            assertNull(DataCache.getChapterFromCache(0, "no-such-book"));
        }
    }
}

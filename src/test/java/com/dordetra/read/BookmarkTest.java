/*
 * Drives ReadingActivity and ActivityCatalogBookMark through bookmarks, the catalogue, saving the
 * reading place and the add-to-shelf prompt. Reader opening, page turns and status reads come from
 * ReaderTest, so both suites share one way to reach a known page. Started activities are not
 * launched by Robolectric; each test reads the next started intent and builds the target activity
 * from it. State is checked both on screen and through BookDaoHelper, and StubServer's request log
 * confirms network side effects.
 */
package com.dordetra.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.TestUtil;
import com.dordetra.bean.Book;
import com.dordetra.bean.Bookmark;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.ActivityCatalogBookMark;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.util.BookHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dordetra.read.ReaderTest.book1;
import static com.dordetra.read.ReaderTest.open;
import static com.dordetra.read.ReaderTest.page;
import static com.dordetra.read.ReaderTest.status;
import static com.dordetra.read.ReaderTest.turnForward;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkTest {

    private BookDaoHelper dao;

    @After
    public void tearDown() {
        // Shares ReaderTest's cleanup so state left by the reader does not leak into the next
        // test.
        new ReaderTest().tearDown();
    }

    @Before
    public void setUp() {
        StubServer.start();
        ResourceUtil.mode = "light";
        // The reader's download service is bound before any reader opens.
        ReaderTest.bindDownloadService();
        dao = BookDaoHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void markButtonAddsThenRemovesTheMark() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        // Turning one page gives a non-zero offset, so the bookmark is distinguishable from the
        // chapter start.
        turnForward(page(reader));
        int offset = status().offset;
        View mark = reader.findViewById(R.id.novel_option_mark_line1);

        // The first click adds a mark and also puts the book on the shelf.
        mark.performClick();
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.isBookSubed("book1"));
        assertTrue(dao.isBookMarkExist("book1", 2, offset, 0));
        Bookmark saved = dao.getBookMarks("book1", 0).get(0);
        assertEquals(status().chapterName, saved.chapter_name);
        // The stored excerpt is 50 characters of the page text.
        assertEquals(50, saved.chapter_content.length());

        // A second click on the same page removes the mark again.
        mark.performClick();
        assertEquals("书签已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(dao.isBookMarkExist("book1", 2, offset, 0));
    }

    @Test
    public void catalogueAndBookmarksListAndOpenTheReader() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        turnForward(page(reader));
        int offset = status().offset;
        reader.findViewById(R.id.novel_option_mark_line1).performClick();
        // The menu key opens the reading options, where the catalogue button is.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.read_catalog).performClick();
        // Robolectric records the started intent without starting the activity, so the catalogue
        // is built from that intent.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ActivityCatalogBookMark.class.getName(), intent.getComponent().getClassName());

        ActivityCatalogBookMark catalog = Robolectric.buildActivity(ActivityCatalogBookMark.class, intent).setup().get();
        ListView chapters = (ListView) catalog.findViewById(R.id.lv_catalog);
        ListView marks = (ListView) catalog.findViewById(R.id.lv_bookmark);
        // Both lists load asynchronously; the wait is for 25 chapters and the one bookmark.
        assertTrue(TestUtil.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 25
                && marks.getAdapter() != null && marks.getAdapter().getCount() == 1, 10000));
        catalog.findViewById(R.id.rb_bookmark).performClick();
        // The row is built straight from the adapter so its texts can be read without layout.
        View row = marks.getAdapter().getView(0, null, marks);
        assertEquals(status().chapterName, ((TextView) row.findViewById(R.id.tv_text_name)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.tv_text_desc)).getText().toString().isEmpty());

        marks.performItemClick(row, 0, 0);
        Intent resume = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), resume.getComponent().getClassName());
        // The -5 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(2, resume.getIntExtra("sequence", -5));
        assertEquals(offset, resume.getIntExtra("offset", -5));
        // Choosing a mark also finishes the catalogue.
        assertTrue(catalog.isFinishing());

        ActivityCatalogBookMark second = Robolectric.buildActivity(ActivityCatalogBookMark.class, intent).setup().get();
        ListView list = (ListView) second.findViewById(R.id.lv_catalog);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 25, 10000));
        // Choosing the sixth chapter row opens sequence 5 at offset 0, its start.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        Intent chapter = shadowOf(second).getNextStartedActivity();
        assertEquals(5, chapter.getIntExtra("sequence", -5));
        assertEquals(0, chapter.getIntExtra("offset", -5));
    }

    // Each row's delete icon removes its bookmark from the list and the database; the last one
    // leaves the empty note.
    @Test
    public void deleteIconRemovesTheBookmarkUntilTheEmptyNote() throws Exception {
        ReadingActivity reader = open(book1(), 2, 0).get();
        View mark = reader.findViewById(R.id.novel_option_mark_line1);
        mark.performClick();
        turnForward(page(reader));
        // A mark on the first page and another one page later give two rows.
        mark.performClick();
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.read_catalog).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        ActivityCatalogBookMark catalog = Robolectric.buildActivity(ActivityCatalogBookMark.class, intent).setup().get();
        ListView marks = (ListView) catalog.findViewById(R.id.lv_bookmark);
        View empty = catalog.findViewById(R.id.rl_empty_layout);
        catalog.findViewById(R.id.rb_bookmark).performClick();
        // getChildCount counts rows that are laid out, so the wait is for both rows to be on
        // screen.
        assertTrue(TestUtil.waitFor(() -> marks.getChildCount() == 2, 10000));

        marks.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertTrue(TestUtil.waitFor(() -> marks.getChildCount() == 1, 5000));
        List<Bookmark> left = dao.getBookMarks("book1", 0);
        assertEquals(1, left.size());
        // The row left in the list matches the one left in the database.
        assertEquals(left.get(0).offset, ((Bookmark) marks.getAdapter().getItem(0)).offset);
        assertEquals(View.GONE, empty.getVisibility());

        marks.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertTrue(TestUtil.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertTrue(dao.getBookMarks("book1", 0).isEmpty());
    }

    @Test
    public void leavingSavesThePlaceAndTheShelfResumesThere() throws Exception {
        Book book = book1();
        dao.insertBook(book);
        ActivityController<ReadingActivity> controller = open(book, 1, 0);
        turnForward(page(controller.get()));
        int offset = status().offset;
        // Leaving the reader through pause, stop and destroy stores the sequence and offset on the
        // shelf book.
        controller.pause().stop().destroy();

        Book stored = dao.getBook("book1", 0);
        assertEquals(1, stored.sequence);
        assertEquals(offset, stored.offset);

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // The shelf book carries the saved place, so the started intent opens the reader.
        BookHelper.goToCoverOrRead(shelf, shelf, stored, true);
        Intent resume = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), resume.getComponent().getClassName());
        Robolectric.buildActivity(ReadingActivity.class, resume).setup();
        assertTrue(TestUtil.waitFor(() -> status().pageCount > 0 && status().chapterName != null, 10000));
        assertEquals(1, status().sequence);
        // One forward turn from the chapter start left the reader on page 2, and it reopens there.
        assertEquals(2, status().currentPage);
    }

    @Test
    public void backAsksToAddTheBookToTheShelf() throws Exception {
        // The add-to-shelf prompt is expected to show for a book not yet on the shelf.
        Constants.current_book_last_sort = 0;
        ReadingActivity reader = open(book1(), 2, 0).get();
        reader.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs tasks posted by the button so the finish and the database write have taken
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        // The negative button leaves the book off the shelf.
        assertFalse(dao.isBookSubed("book1"));

        ReadingActivity again = open(book1(), 2, 0).get();
        again.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertTrue(dao.isBookSubed("book1"));
        // The positive button adds the book and leads to a request for the latest chapters.
        assertTrue(TestUtil.waitFor(() -> {
            List<String> requests = StubServer.requests();
            for (String request : requests) {
                if (request.contains("/v1/chapters/last")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}

/*
 * Checks that updateBook changes only the fields set on the Book it is given. After a full record
 * is inserted, an update carrying just id_book and update_status must leave name, sequence, offset
 * and the last chapter number as they were inserted.
 */
package com.dordetra.db;

import com.dordetra.bean.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookDaoHelperTest {

    private BookDaoHelper dao;

    @Before
    public void setUp() {
        dao = BookDaoHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void updateBookWritesOnlyTheFieldsSet() {
        Book book = new Book();
        book.id_book = "b";
        book.name = "Name";
        book.sequence = 4;
        book.offset = 120;
        book.update_status = 1;
        book.id_last_chapter_serial_number = 30;
        assertTrue(dao.insertBook(book));
        // A second insert with the same id_book returns false.
        assertFalse(dao.insertBook(book));

        Book seen = new Book();
        seen.id_book = "b";
        seen.update_status = 0;
        // update_status goes from 1 to 0, so the first assertion below can tell that the update
        // happened.
        dao.updateBook(seen);

        Book stored = dao.getBook("b", 0);
        assertEquals(0, stored.update_status);
        assertEquals("Name", stored.name);
        assertEquals(4, stored.sequence);
        assertEquals(120, stored.offset);
        assertEquals(30, stored.id_last_chapter_serial_number);
    }
}

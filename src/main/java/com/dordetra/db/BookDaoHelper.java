/*
 * Keeps the shelf books and bookmarks in a SQLite database named book_shelf, with one helper per
 * application context handed out by getInstance. The book table is built by reflection from Book's
 * public instance fields. onCreate creates the columns only once, when the database is first made,
 * and onUpgrade does nothing at version 1. Reads fill new Book objects field by field from the
 * cursor. Writes turn a Book into ContentValues through toValues, which skips fields still at a
 * new Book's values when updating. Deleting a book also removes its bookmarks, its chapter files
 * and its download index.
 */
package com.dordetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordetra.bean.Book;
import com.dordetra.bean.Bookmark;
import com.dordetra.db.table.BookMarkTable;
import com.dordetra.util.BookHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The shelf: table "book" with one column per field of Book, keyed by id_book, and the bookmarks
 * (BookMarkTable).
 */
public class BookDaoHelper {

    private static final String TAB_BOOK = "book";
    private static final String TAB_MARK = BookMarkTable.TABLE_NAME;
    /**
     * Shared by isBookMarkExist and deleteBookMark; markAt fills its three placeholders in the
     * same order.
     */
    private static final String MARK_AT = BookMarkTable.BOOK_ID + "=? and " + BookMarkTable.SEQUENCE
            + "=? and " + BookMarkTable.OFFSET + "=?";
    /** Book's instance fields, which are also the columns of the book table. */
    private static final ArrayList<Field> BOOK_FIELDS = new ArrayList<>();
    /** Values a new Book starts with; updateBook leaves fields still at these unwritten. */
    private static final Book UNSET = new Book();

    static {
        // getFields returns only public fields, including inherited ones; static members such as
        // Book.TYPE_ONLINE are dropped so they do not become columns.
        for (Field f : Book.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) BOOK_FIELDS.add(f);
        }
    }

    private static BookDaoHelper instance;

    private final Context context;
    private final SQLiteDatabase db;

    private BookDaoHelper(Context context) {
        this.context = context;
        // The open helper is anonymous and is not kept; only the writable database it opens is
        // held, and it stays open for as long as this helper lives.
        db = new SQLiteOpenHelper(context, "book_shelf", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("create table " + TAB_BOOK + " (");
                for (Field f : BOOK_FIELDS) {
                    // String fields become TEXT and every other type becomes INTEGER, which
                    // matches queryBooks reading back strings, longs and ints.
                    sql.append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                    sql.append(f.getName().equals("id_book") ? " PRIMARY KEY, " : ", ");
                }
                // Removes the ", " left after the last column before the closing parenthesis is
                // appended.
                sql.setLength(sql.length() - 2);
                db.execSQL(sql.append(")").toString());
                db.execSQL("create table " + TAB_MARK + " (" + BookMarkTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BookMarkTable.BOOK_ID + " TEXT, " + BookMarkTable.CHAPTER_NAME + " TEXT, "
                        + BookMarkTable.CHAPTER_CONTENT + " TEXT, " + BookMarkTable.OFFSET + " INTEGER, "
                        + BookMarkTable.SEQUENCE + " INTEGER, " + BookMarkTable.INSERT_TIME + " INTEGER)");
            }

            // The version is fixed at 1, so this is never called.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * One helper per application (a new application, as in each test, gets its own).
     */
    public static synchronized BookDaoHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only a different application object, not a different activity, causes a new helper and
        // database connection to be made; all activities of one app share this one.
        if (instance == null || instance.context != app) {
            instance = new BookDaoHelper(app);
        }
        return instance;
    }

    public boolean isBookSubed(String id_book) {
        return DatabaseUtils.queryNumEntries(db, TAB_BOOK, "id_book=?", new String[]{id_book}) > 0;
    }

    /**
     * null when the book is not on the shelf.
     */
    public Book getBook(String id_book, int book_type) {
        // Both id and type must match; id_book is the primary key, so at most one row comes back.
        ArrayList<Book> books = queryBooks("id_book=? and book_type=?", id_book, String.valueOf(book_type));
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * true when the book was added; a book already on the shelf is left as it is. A book without
     * insert or shelf times gets the current time.
     */
    public boolean insertBook(Book book) {
        long now = System.currentTimeMillis();
        // With onlySet false, every non-null field is written; null Strings are left out and stay
        // NULL in the new row.
        ContentValues values = toValues(book, false);
        if (book.insert_time == 0) values.put("insert_time", now);
        if (book.sequence_time == 0) values.put("sequence_time", now);
        // CONFLICT_IGNORE makes a duplicate id_book return -1 instead of throwing, which is how a
        // book already on the shelf is left untouched.
        return db.insertWithOnConflict(TAB_BOOK, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Writes only the fields set in book: null Strings and numbers still at a new Book's value
     * (sequence -2, offset -1, update_status -1, 0 for the rest) keep the stored value.
     */
    public void updateBook(Book book) {
        ContentValues values = toValues(book, true);
        // SQLiteDatabase rejects an update with empty values, so nothing is sent when no field is
        // set.
        if (values.size() > 0) {
            db.update(TAB_BOOK, values, "id_book=?", new String[]{book.id_book});
        }
    }

    public ArrayList<Book> getBooksOnLineList() {
        return queryBooks("book_type=?", String.valueOf(Book.TYPE_ONLINE));
    }

    public ArrayList<Book> getBooksList() {
        return queryBooks(null);
    }

    public int getBooksCount() {
        return (int) DatabaseUtils.queryNumEntries(db, TAB_BOOK);
    }

    /**
     * Removes the books with their bookmarks, cached chapter files and download start index.
     */
    public void deleteBook(String... ids) {
        // Each id is deleted on its own, with no transaction around the loop; an empty array does
        // nothing.
        for (String id : ids) {
            db.delete(TAB_BOOK, "id_book=?", new String[]{id});
            db.delete(TAB_MARK, BookMarkTable.BOOK_ID + "=?", new String[]{id});
            // File and download-index cleanup runs even when the id had no row on the shelf.
            BookHelper.removeChapterCacheFile(id);
            BookHelper.delDownIndex(context, id);
        }
    }

    /**
     * The book's bookmarks, newest first. There is no type column; book_type is not used.
     */
    public ArrayList<Bookmark> getBookMarks(String book_id, int book_type) {
        ArrayList<Bookmark> marks = new ArrayList<>();
        // Rows come back newest first by insert_time; marks with the same time have no set order
        // among them.
        Cursor c = db.query(TAB_MARK, null, BookMarkTable.BOOK_ID + "=?", new String[]{book_id},
                null, null, BookMarkTable.INSERT_TIME + " desc");
        try {
            while (c.moveToNext()) {
                Bookmark mark = new Bookmark();
                mark.id = c.getInt(c.getColumnIndex(BookMarkTable.ID));
                mark.book_id = c.getString(c.getColumnIndex(BookMarkTable.BOOK_ID));
                mark.chapter_name = c.getString(c.getColumnIndex(BookMarkTable.CHAPTER_NAME));
                mark.chapter_content = c.getString(c.getColumnIndex(BookMarkTable.CHAPTER_CONTENT));
                mark.sequence = c.getInt(c.getColumnIndex(BookMarkTable.SEQUENCE));
                mark.offset = c.getInt(c.getColumnIndex(BookMarkTable.OFFSET));
                mark.insert_time = c.getLong(c.getColumnIndex(BookMarkTable.INSERT_TIME));
                marks.add(mark);
            }
        } finally {
            c.close();
        }
        return marks;
    }

    /** Whether a bookmark sits at this chapter and offset; book_type is not used. */
    public boolean isBookMarkExist(String book_id, int sequence, int offset, int book_type) {
        return DatabaseUtils.queryNumEntries(db, TAB_MARK, MARK_AT, markAt(book_id, sequence, offset)) > 0;
    }

    /**
     * true when stored. A mark without insert_time gets the current time.
     */
    public boolean insertBookMark(Bookmark mark) {
        ContentValues values = new ContentValues();
        values.put(BookMarkTable.BOOK_ID, mark.book_id);
        values.put(BookMarkTable.CHAPTER_NAME, mark.chapter_name);
        values.put(BookMarkTable.CHAPTER_CONTENT, mark.chapter_content);
        values.put(BookMarkTable.SEQUENCE, mark.sequence);
        values.put(BookMarkTable.OFFSET, mark.offset);
        // Zero means "no time given"; any other value, even a negative one, is stored as it is.
        values.put(BookMarkTable.INSERT_TIME, mark.insert_time != 0 ? mark.insert_time : System.currentTimeMillis());
        return db.insert(TAB_MARK, null, values) != -1;
    }

    /**
     * Removes the bookmarks at this chapter and offset; true when one was removed. book_type is
     * not used.
     */
    public boolean deleteBookMark(String book_id, int sequence, int offset, int book_type) {
        // insertBookMark allows several marks at the same position, so this can delete more than
        // one row; all of them go.
        return db.delete(TAB_MARK, MARK_AT, markAt(book_id, sequence, offset)) > 0;
    }

    private static String[] markAt(String book_id, int sequence, int offset) {
        return new String[]{book_id, String.valueOf(sequence), String.valueOf(offset)};
    }

    private ArrayList<Book> queryBooks(String selection, String... args) {
        ArrayList<Book> books = new ArrayList<>();
        // An empty args array becomes null, as the query API expects when the selection has no
        // placeholders.
        Cursor c = db.query(TAB_BOOK, null, selection, args.length == 0 ? null : args, null, null, null);
        try {
            while (c.moveToNext()) {
                Book book = new Book();
                for (Field f : BOOK_FIELDS) {
                    // Every field has a column because onCreate built the table from the same
                    // BOOK_FIELDS list.
                    int i = c.getColumnIndex(f.getName());
                    if (f.getType() == String.class) f.set(book, c.getString(i));
                    else if (f.getType() == long.class) f.setLong(book, c.getLong(i));
                    else f.setInt(book, c.getInt(i));
                }
                books.add(book);
            }
        } catch (IllegalAccessException e) {
            // The checked reflection error is rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return books;
    }

    /**
     * Book's fields as column values; with onlySet, the fields left at a new Book's values are
     * skipped.
     */
    private static ContentValues toValues(Book book, boolean onlySet) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : BOOK_FIELDS) {
                Object value = f.get(book);
                // Fields are compared with equals against the boxed values of UNSET. A field set
                // on purpose to its default, such as sequence -2 or offset -1, is therefore never
                // written by updateBook.
                if (onlySet && (value == null || value.equals(f.get(UNSET)))) continue;
                if (value instanceof String) values.put(f.getName(), (String) value);
                else if (value != null) values.put(f.getName(), ((Number) value).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}

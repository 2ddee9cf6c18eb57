/*
 * Stores a chapter index for one book in its own SQLite database, named "book_chapter_" plus the
 * book id, holding a single chapter table. Rows come from a full list numbered from sequence 0,
 * from a list appended after the current row count, or from one update record whose sequence is
 * its serial number minus one. Reads rebuild Chapter objects by column position, so they depend on
 * the column order of the create statement. Every method opens the database itself and closes it
 * before returning, so no connection is held between calls.
 */
package com.dordetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordetra.bean.BookUpdate;
import com.dordetra.bean.Chapter;
import com.dordetra.util.QGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BookChapterDao {
    /**
     * Set once in the constructor; the helper reads it when it is constructed.
     */
    private String DATABASE_NAME;
    private String _id_book;
    /**
     * Schema version passed to the helper; onUpgrade does nothing, so raising it alters no tables.
     */
    private static final int version = 1;
    private SQLiteHelper mHelper = null;

    private static final String TAB_CHAPTER = "chapter";
    /**
     * The column positions here (_id 0, id_chapter 1 through create_time 8) are what
     * queryBookChapter reads by index. The UNIQUE id_chapter makes SQLiteDatabase.insert return -1
     * rather than add a row for a repeated chapter id.
     */
    private static final String SQL_CREATE_CHAPTER =
            "create table IF NOT EXISTS chapter( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "id_chapter VARCHAR(40) UNIQUE, "
                    + "name VARCHAR(250) , "
                    + "serial_number INTEGER , "
                    + "word_count long , "
                    + "status_chapter INTEGER(40) , "
                    + "id_book INTEGER(40) , "
                    + "sequence INTEGER default -1 , "
                    + "create_time long "
                    + ")";

    public BookChapterDao(Context context, String id_book) {
        _id_book = id_book;
        // Must be assigned before the helper is built, because the helper passes this field as its
        // file name; a null name would give an in-memory database.
        DATABASE_NAME = "book_chapter_" + id_book;
        mHelper = new SQLiteHelper(context);
    }

    /**
     * Non-static so it can read DATABASE_NAME from the enclosing DAO; onCreate runs only when the
     * database file is first created.
     */
    private class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_CHAPTER);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns the first column, _id, of a row whose serial_number equals the table maximum, not a
     * row count; for example, rows with _id 1 to 5 and serial numbers 1 to 5 give 5. Returns 0 for
     * an empty table or on any error.
     */
    public int getCount() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = mHelper.getReadableDatabase();
            c = db.query(TAB_CHAPTER, null, "serial_number=(select max(serial_number) from chapter)", null, null, null, null, null);

            if (c.moveToFirst()) {
                count = c.getInt(0);
                QGLog.i("BookChapterDao", "count = " + count + " , col_count = " + c.getColumnCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
        return count;
    }

    /**
     * Adds one chapter from an update record with sequence set to serial_number minus one, so
     * serial 343 is stored at sequence 342. Returns false only when an exception is thrown; a
     * repeated chapter id makes insert return -1, yet this still returns true.
     */
    public boolean insertBookChapter(BookUpdate bookUpdate) {
        int serial_number = bookUpdate.serial_number;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id_book", _id_book);
            values.put("name", bookUpdate.name);
            values.put("id_chapter", bookUpdate.id_chapter);
            values.put("serial_number", serial_number);
            values.put("word_count", bookUpdate.word_count);
            values.put("sequence", serial_number - 1);
            values.put("create_time", bookUpdate.create_time);
            values.put("status_chapter", bookUpdate.status_chapter);
            values.put("id_book", bookUpdate.id_book);
            db.insert(TAB_CHAPTER, null, values);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Writes a whole list numbered from sequence 0 in list order, without counting rows already
     * stored, and writes each assigned sequence back into its Chapter. It runs as one transaction,
     * so an exception rolls back every row and returns false; a null or empty list returns true
     * with nothing written.
     */
    public boolean insertBookChapterAll(ArrayList<Chapter> chapterList) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        boolean success = true;

        try {
            if (chapterList == null || chapterList.size() == 0) {
                // 一章都没有了
                return true;
            }

            int count = 0;

            db.beginTransaction();

            for (Chapter c : chapterList) {
                ContentValues cv = new ContentValues();
                cv.put("id_chapter", c.id_chapter);
                cv.put("name", c.name);
                cv.put("serial_number", c.serial_number);
                cv.put("word_count", c.word_count);
                cv.put("status_chapter", c.status_chapter);
                cv.put("id_book", c.id_book);
                cv.put("sequence", count);
                cv.put("create_time", c.create_time);
                // The in-memory sequence is set whether or not the row is stored, and count still
                // grows after a rejected duplicate, which leaves a gap in the stored sequences.
                c.sequence = count;
                db.insert(TAB_CHAPTER, null, cv);
                count++;
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // 空列表时不曾开启事务
            if (db.inTransaction()) db.endTransaction();
            db.close();
        }
        return success;
    }

    /**
     * Appends chapters after those already stored, continuing the sequences from the current row
     * count: with 3 rows stored, two new chapters get 3 and 4. The transaction, empty-list and
     * return rules match insertBookChapterAll.
     */
    public boolean insertBookChapter(ArrayList<Chapter> chapterList) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        boolean success = true;

        Cursor cur = null;
        try {
            if (chapterList == null || chapterList.size() == 0) {
                // 一章都没有了
                return true;
            }

            int count = 0;

            db.beginTransaction();

            // 以已有章节数作为起始序号
            cur = db.rawQuery("select count(_id) from chapter", null);
            // An empty table leaves count at 0, so the numbering then matches
            // insertBookChapterAll.
            if (cur.moveToNext()) {
                count = cur.getInt(0);
            }

            for (Chapter c : chapterList) {
                ContentValues cv = new ContentValues();
                cv.put("id_chapter", c.id_chapter);
                cv.put("name", c.name);
                cv.put("serial_number", c.serial_number);
                cv.put("word_count", c.word_count);
                cv.put("status_chapter", c.status_chapter);
                cv.put("id_book", c.id_book);
                cv.put("sequence", count);
                cv.put("create_time", c.create_time);
                c.sequence = count;
                db.insert(TAB_CHAPTER, null, cv);
                count++;
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // 空列表时不曾开启事务
            if (db.inTransaction()) db.endTransaction();
            db.close();
            if (cur != null) cur.close();
        }
        return success;
    }

    // 通过传入的章节id查看是否有这个章节
    public boolean getChapterByChapterID(String id_chapter) {
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = mHelper.getReadableDatabase();

            String where = "id_chapter=?";
            c = db.query(TAB_CHAPTER, null, where, new String[]{id_chapter}, null, null, null, null);
            // Any matching row means the chapter is stored; an exception is swallowed and ends in
            // the false below.
            if (c.moveToFirst()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * @param count
     * @return arrayList<Chapter> 返回一个 章节的列表
     */
    public ArrayList<Chapter> queryBookChapter(int count) {
        // Returns at most count chapters in the order the unsorted query yields them. The size
        // check comes after each add, so a count of 0 or less still returns the first row when the
        // table has one.
        ArrayList<Chapter> list = new ArrayList<Chapter>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = mHelper.getReadableDatabase();
            // No ORDER BY here, and unlike the no-argument overload this method never sorts
            // afterwards.
            c = db.query(TAB_CHAPTER, null, null, null, null, null, null, null);
            // 游标指向第一个
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Chapter chapter = new Chapter();

                // Indices follow the create statement's column order; index 0, _id, is skipped.
                chapter.id_chapter = c.getString(1);
                chapter.name = c.getString(2);
                chapter.serial_number = c.getInt(3);
                chapter.word_count = c.getLong(4);
                chapter.status_chapter = c.getString(5);
                chapter.id_book = c.getString(6);
                chapter.sequence = c.getInt(7);
                chapter.create_time = c.getLong(8);

                list.add(chapter);

                if (list.size() >= count) {
                    break;
                }

                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Loads every stored chapter and returns them sorted by ascending sequence; an empty table
     * gives an empty list, and a read error keeps whatever rows were read before it.
     */
    public ArrayList<Chapter> queryBookChapter() {
        ArrayList<Chapter> list = new ArrayList<Chapter>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = mHelper.getReadableDatabase();
            c = db.query(TAB_CHAPTER, null, null, null, null, null, null, null);
            // 游标指向第一个
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Chapter chapter = new Chapter();

                chapter.id_chapter = c.getString(1);
                chapter.name = c.getString(2);
                chapter.serial_number = c.getInt(3);
                chapter.word_count = c.getLong(4);
                chapter.status_chapter = c.getString(5);
                chapter.id_book = c.getString(6);
                chapter.sequence = c.getInt(7);
                chapter.create_time = c.getLong(8);

                list.add(chapter);

                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sorting is needed because the query has no ORDER BY.
        if (list.size() > 0) {
            Collections.sort(list, new Comparator<Chapter>() {
                @Override
                public int compare(Chapter chapter1, Chapter chapter2) {
                    // Ascending by sequence: sequences 4, 0 and 2 come back as 0, 2 and 4.
                    return chapter1.sequence - chapter2.sequence;
                }
            });
        }

        return list;
    }
}

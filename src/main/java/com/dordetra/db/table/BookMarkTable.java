/*
 * Table and column names for the bookmark database table, kept as constants so schema and query
 * code share one spelling.
 */
package com.dordetra.db.table;

import android.provider.BaseColumns;

public class BookMarkTable {

    public static final String TABLE_NAME = "book_mark";

    /**
     * Reuses the Android standard _id name from BaseColumns as the row key column.
     */
    public static final String ID = BaseColumns._ID;

    public static final String BOOK_ID = "book_id";
    public static final String CHAPTER_NAME = "chapter_name";
    public static final String CHAPTER_CONTENT = "chapter_content";
    public static final String OFFSET = "offset";
    public static final String SEQUENCE = "sequence";
    public static final String INSERT_TIME = "insert_time";

}

/*
 * Update task request naming its origin, the books to check and a callback for the result; two
 * tasks count as equal when they share the same origin.
 */
package com.dordetra.bean;

import java.util.ArrayList;

public class BookUpdateTaskData {
    private int hash;

    public enum UpdateTaskFrom {
        FROM_SELF(0),
        FROM_BOOK_SHELF(1);
        private int from;

        public int from() {
            return from;
        }

        UpdateTaskFrom(int from) {
            this.from = from;
        }
    }

    public UpdateTaskFrom from = null;
    public ArrayList<Book> books = null;
    public UpdateCallBack mCallBack = null;

    @Override
    public boolean equals(Object o) {
        if (o instanceof BookUpdateTaskData) {
            BookUpdateTaskData other = (BookUpdateTaskData) o;
            return this.from == other.from;
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Caches the hash: FROM_BOOK_SHELF gives 1 << 30 = 1073741824, while FROM_SELF or null
        // give 0 and are recomputed on each call. Set from before the task enters a hashed
        // collection.
        int code = hash;
        if (code == 0) {
            int foff = this.from == null ? 0 : this.from.from();
            foff <<= 30;
            code = hash = foff;
        }
        return code;
    }
}

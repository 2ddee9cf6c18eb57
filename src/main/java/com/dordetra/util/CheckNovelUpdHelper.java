/*
 * Supports the new-chapter notification. MyBook holds one book's name, id and count of new
 * chapters, and combain merges repeated books. delLocalNotify cancels the notification by the id
 * that CheckNovelUpdateService uses.
 */
package com.dordetra.util;

import android.app.NotificationManager;
import android.content.Context;

import com.dordetra.service.CheckNovelUpdateService;

import java.util.ArrayList;

public class CheckNovelUpdHelper {

    /** One updated book in the update notification. */
    public static class MyBook {
        public String name;
        public String id_book;
        public int num;

        public MyBook(String name, String id_book, int num) {
            this.name = name;
            this.id_book = id_book;
            this.num = num;
        }
    }

    /**
     * Joins entries of the same book, adding up their new chapters; null for a null list.
     */
    public static ArrayList<MyBook> combain(Context context, ArrayList<MyBook> books) {
        if (books == null) return null;
        ArrayList<MyBook> result = new ArrayList<>();
        // Example: entries (A,2), (B,1), (A,3) give (A,5), (B,1), kept in first-seen order. The
        // first A object itself is changed, so the input list also sees the new count.
        for (MyBook book : books) {
            MyBook same = null;
            for (MyBook b : result) {
                // An entry with a null id never matches, so each such entry stays separate.
                if (b.id_book != null && b.id_book.equals(book.id_book)) same = b;
            }
            if (same == null) {
                result.add(book);
            } else {
                same.num += book.num;
            }
        }
        return result;
    }

    /** Removes the update notification. */
    public static void delLocalNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(CheckNovelUpdateService.novel_upd_notify_id);
    }
}

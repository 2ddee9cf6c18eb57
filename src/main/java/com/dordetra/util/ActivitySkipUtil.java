/*
 * Starts the catalog activity for a book and passes the Book object in the intent's "book" extra.
 */
package com.dordetra.util;

import android.content.Context;
import android.content.Intent;

import com.dordetra.bean.Book;
import com.dordetra.ui.activity.ActivityCatalog;

public class ActivitySkipUtil {

    public static void startCatalogActivity(Context context, Book book) {

        Intent intent = new Intent(context, ActivityCatalog.class);
        intent.putExtra("book", book);

        context.startActivity(intent);
    }
}

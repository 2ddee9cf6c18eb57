/*
 * Connects the main window to its background services and to the bookshelf. initDownUpdateService
 * binds DownloadService, which is published through QuApplication, and CheckNovelUpdateService,
 * which is kept for getUpdateService. It also registers the update_notify receiver, and all three
 * go through the activity passed in. The shelf registers listeners through the set* methods. The
 * receiver and clickNotification call them only when one is set, so events before registration are
 * dropped. The two comparators give the shelf's sort orders.
 */
package com.dordetra.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dordetra.QuApplication;
import com.dordetra.bean.Book;
import com.dordetra.service.CheckNovelUpdateService;
import com.dordetra.service.DownloadService;

import java.util.Comparator;

/**
 * The main window's link between the bookshelf and the services: binds DownloadService and
 * CheckNovelUpdateService, and passes a notification tap and the update check's update_notify
 * broadcast (new chapters stored) on to the shelf.
 */
public class FrameBookHelper {

    private static final String TAG = "FrameBookHelper";

    /**
     * Binding and registration go through this activity, so they belong to it rather than to the
     * application.
     */
    private final Activity activity;
    private CheckNovelUpdateService updateService;

    private BookUpdateService bookUpdateService;
    private DownLoadStateCallback downLoadStateCallback;
    private DownLoadNotify downLoadNotify;
    private NotificationCallback notificationCallback;
    private BookChanged bookChanged;

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The download service is handed to QuApplication rather than kept here, so other code
            // reaches it there.
            QuApplication.setDownloadService(((DownloadService.MyBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final ServiceConnection updateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateService = ((CheckNovelUpdateService.CheckUpdateBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away, so callers of getUpdateService must check for
            // null again.
            updateService = null;
        }
    };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing in the broadcast is read. It only tells the shelf to refresh, and it is
            // ignored while no listener is set.
            if (downLoadNotify != null) {
                downLoadNotify.doNotifyDownload();
            }
        }
    };

    public FrameBookHelper(Activity activity) {
        this.activity = activity;
    }

    public void initDownUpdateService() {
        // BIND_AUTO_CREATE starts each service if it is not running. The connections report back
        // later on the main thread, so neither service is ready when this returns.
        activity.bindService(new Intent(activity, DownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);
        activity.bindService(new Intent(activity, CheckNovelUpdateService.class), updateConnection, Context.BIND_AUTO_CREATE);
        activity.registerReceiver(updateReceiver, new IntentFilter("com.dordetra.update_notify"));
    }

    /**
     * null until the update service is bound.
     */
    public CheckNovelUpdateService getUpdateService() {
        return updateService;
    }

    /**
     * An intent from a notification tap (click_push with book_id, PushClickReceiver) opens that
     * book; the flag is then removed so the same intent does not open it again.
     */
    public void clickNotification(Intent intent) {
        // getBooleanExtra defaults to false, so ordinary launch intents are ignored.
        if (intent != null && intent.getBooleanExtra("click_push", false)) {
            // Removing the flag changes the intent object itself, so a later call with that same
            // object finds no flag and does nothing.
            intent.removeExtra("click_push");
            QGLog.i(TAG, "clickNotification " + intent.getStringExtra("book_id"));
            if (notificationCallback != null) {
                notificationCallback.notification(intent.getStringExtra("book_id"));
            }
        }
    }

    /**
     * Each setter keeps a single listener, so a second call replaces the first and null removes
     * it.
     */
    public void setBookUpdate(BookUpdateService bookUpdateService) {
        this.bookUpdateService = bookUpdateService;
    }

    public void setDownLoadState(DownLoadStateCallback downLoadStateCallback) {
        this.downLoadStateCallback = downLoadStateCallback;
    }

    public void setDownNotify(DownLoadNotify downLoadNotify) {
        this.downLoadNotify = downLoadNotify;
    }

    public void setNotification(NotificationCallback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }

    public void setBookChanged(BookChanged bookChanged) {
        this.bookChanged = bookChanged;
    }

    public interface BookUpdateService {
        void doUpdateBook();
    }

    public interface DownLoadStateCallback {
        void changeDownLoadButton(boolean isDownLoading);
    }

    public interface DownLoadNotify {
        void doNotifyDownload();
    }

    public interface NotificationCallback {
        void notification(String book_id);
    }

    public interface BookChanged {
        void updateBook();
    }

    /**
     * Shelf order for sort setting 0: updated books first, then the most recently read or added.
     */
    public static class MultiComparator implements Comparator<Book> {
        @Override
        public int compare(Book a, Book b) {
            boolean ua = a.update_status == 1;
            boolean ub = b.update_status == 1;
            // Books whose update_status is 1 come first; e.g. statuses 1 and 0 give -1, placing a
            // before b. Equal states fall back to Book.compareTo.
            if (ua != ub) {
                return ua ? -1 : 1;
            }
            return a.compareTo(b);
        }
    }

    /**
     * Shelf order by reading time: the most recently read or added first (Book.compareTo).
     */
    public static class ReadTimeComparator implements Comparator<Book> {
        @Override
        public int compare(Book a, Book b) {
            return a.compareTo(b);
        }
    }
}

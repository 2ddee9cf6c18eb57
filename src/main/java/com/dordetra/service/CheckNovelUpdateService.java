/*
 * Runs periodic and on-demand checks for new chapters of the locally stored online books and turns
 * the results into one status-bar notification. Each start reads the refresh interval from
 * preferences, runs a check if the start action asks for one, and then re-arms or cancels a
 * repeating alarm that restarts the service with the check action. A check sends the book list to
 * DataServiceNew and posts the result through the main-thread handler. The service's own callback
 * then collects the books with new chapters, merges them through CheckNovelUpdHelper.combain and
 * builds the notification. Bound clients reach addTask through CheckUpdateBinder.
 */
package com.dordetra.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookUpdate;
import com.dordetra.bean.BookUpdateResult;
import com.dordetra.bean.BookUpdateTaskData;
import com.dordetra.bean.UpdateCallBack;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.DataServiceNew;
import com.dordetra.util.CheckNovelUpdHelper;
import com.dordetra.util.QGLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckNovelUpdateService extends Service {

    /**
     * Created when the service is constructed, on the main thread, so every success and error
     * callback it runs executes there.
     */
    private Handler handler = new Handler();

    private CheckUpdateBinder binder;

    private static final String TAG = "CheckUpdateService";
    public static final String ACTION_CHKUPDATE = "com.dordetra.action_check_update";
    public static final String ACTION_CHKUPDATE_INTENT = "com.dordetra.action_check_update_intent";
    public static final String CLICK_ACTION = "com.dordetra.receiver.CLICK_BOOK_UPDATE";
    /**
     * A fixed id, so each new update notification replaces the previous one instead of stacking.
     */
    public static final int novel_upd_notify_id = "\u9752\u679c\u9605\u8bfb".hashCode();
    private NotificationManager notificationManager = null;
    private BookDaoHelper mBookDaoHelper;
    /**
     * Pattern for the time shown in the notification: hour of day and two-digit minute, as in
     * 9:05.
     */
    private static final String mFormat = "k:mm";
    /**
     * Cleared at each start and filled by innerOnSuccess with the local books that have new
     * chapters.
     */
    private List<Book> bookList = new ArrayList<>();
    /**
     * Static and public, so the combined list from the latest non-null merge can be read through
     * the class without a service reference.
     */
    public static ArrayList<CheckNovelUpdHelper.MyBook> cache_list;

    private SharedPreferences spUtils;
    /**
     * Interval between checks in milliseconds, where zero turns periodic checks off. It keeps its
     * default of 0 until onStartCommand has run, so addTask called by a client that only bound
     * sends no books.
     */
    private int refreshTime;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new CheckUpdateBinder();
        init();
    }

    private void init() {
        if (mBookDaoHelper == null) {
            mBookDaoHelper = BookDaoHelper.getInstance(CheckNovelUpdateService.this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QGLog.i(TAG, "onStartCommand");
        bookList.clear();

        if (spUtils == null) {
            spUtils = PreferenceManager.getDefaultSharedPreferences(CheckNovelUpdateService.this);
        }
        // Re-read at each start, so a changed interval takes effect the next time the service is
        // started.
        refreshTime = spUtils.getInt("check_update_time", Constants.refreshTime);
        if (intent != null) {
            QGLog.i(TAG, "intent.getAction() = " + intent.getAction());

            // A start without an action, as from startChkUpdService, skips both checks and only
            // reschedules or cancels the alarm below.
            if (ACTION_CHKUPDATE.equals(intent.getAction())) {
                checkInterval(CheckNovelUpdateService.this);
            }

            // This path takes its books from the task data held by the application, not from the
            // local database.
            if (ACTION_CHKUPDATE_INTENT.equals(intent.getAction()) && QuApplication.getQuApplication() != null) {
                BookUpdateTaskData data = QuApplication.getQuApplication().getData();
                if (data != null) {
                    QGLog.e(TAG, "ACTION_CHKUPDATE_INTENT 推送更新");
                    checkByIntent(CheckNovelUpdateService.this, data);
                }
            }
        }
        if (refreshTime != 0) {
            // The intent matches the one scheduled earlier (same component, action and request
            // code 0), so cancel removes the old alarm before a new one is set. With refreshTime
            // 3600000 the next check comes one hour after this start, then hourly, and every
            // alarm-driven start moves the schedule to one interval after that start.
            Intent alarmIntent = new Intent(CheckNovelUpdateService.this,
                    CheckNovelUpdateService.class);
            alarmIntent.setAction(ACTION_CHKUPDATE);
            PendingIntent pendingIntent = PendingIntent.getService(
                    CheckNovelUpdateService.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MILLISECOND, refreshTime);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    refreshTime, pendingIntent);
        } else {
            // Interval zero: the pending alarm is only cancelled, so no further periodic starts
            // happen.
            Intent alarmIntent = new Intent(
                    CheckNovelUpdateService.this,
                    CheckNovelUpdateService.class);
            alarmIntent.setAction(ACTION_CHKUPDATE);
            PendingIntent pendingIntent = PendingIntent.getService(
                    CheckNovelUpdateService.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets a bound client get the running service instance to call addTask.
     */
    public class CheckUpdateBinder extends Binder {

        public CheckNovelUpdateService getService() {
            return CheckNovelUpdateService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback for checks the service starts itself. Errors are ignored, so a failed request shows
     * nothing.
     */
    class SelfCallBack implements UpdateCallBack {

        @Override
        public void onSuccess(BookUpdateResult result) {
            innerOnSuccess(result);
        }

        @Override
        public void onException(Exception e) {
        }
    }

    /**
     * 处理更新检查的结果
     *
     * @param updateResult
     */
    private void innerOnSuccess(BookUpdateResult updateResult) {
        // Results without an item list are dropped with no broadcast or notification. Only entries
        // that have a book id and a positive update_count, and whose local book has a name, become
        // MyBook entries. chapterName keeps the name of the last entry with new chapters and
        // becomes the body text when one book remains.
        if (updateResult != null && updateResult.items != null) {
            ArrayList<BookUpdate> res = updateResult.items;

            ArrayList<CheckNovelUpdHelper.MyBook> cache = new ArrayList<>();
            String chapterName = null;
            if (mBookDaoHelper == null) {
                mBookDaoHelper = BookDaoHelper.getInstance(CheckNovelUpdateService.this);
            }
            for (int i = 0; i < res.size(); i++) {
                BookUpdate update = res.get(i);
                if (!TextUtils.isEmpty(update.id_book)) {
                    Book book = mBookDaoHelper.getBook(update.id_book, Book.TYPE_ONLINE);
                    if (update.update_count > 0) {
                        chapterName = update.name;
                        if (!TextUtils.isEmpty(book.name)) {
                            CheckNovelUpdHelper.MyBook b = new CheckNovelUpdHelper.MyBook(book.name,
                                    book.id_book, update.update_count);
                            cache.add(b);
                            bookList.add(book);
                        }
                    }
                }
            }
            String tickerText;
            // A null return from combain means no broadcast, no notification, and cache_list keeps
            // its old value.
            cache = CheckNovelUpdHelper.combain(CheckNovelUpdateService.this, cache);
            if (cache != null) {
                cache_list = cache;
                int ct = cache.size();
                //发送书籍更新广播
                Intent intent = new Intent("com.dordetra.update_notify");
                sendBroadcast(intent);

                if (ct > 0) {
                    String des = "";
                    // One book: the title is its bracketed name followed by the new-update text,
                    // its count and the chapter text, for example 《A》, then the text, then 3. The
                    // body is chapterName and the tap carries the book id; a book with num 0 shows
                    // nothing.
                    if (ct == 1) {
                        CheckNovelUpdHelper.MyBook b = cache.get(0);
                        if (b.num > 0) {
                            tickerText = getBookNameString2(cache) + getString(R.string.updatenofiy_new_update) + b.num
                                    + getString(R.string.update_notify_zhang);
                            showNotification(tickerText,
                                    chapterName, b.id_book);
                        }
                    } else {
                        // Several books: the title names only the first book plus the count, for
                        // example three books give 《A》, the "and" text, then 3 and the count text.
                        // The body lists every name and the id is empty, so a tap opens
                        // MainActivity without a book.
                        tickerText = "《" + cache.get(0).name + "》" + CheckNovelUpdateService.this
                                .getString(R.string.update_notify_and)
                                + ct + getString(R.string.update_book_count_new);
                        showNotification(tickerText, getBookNameString2(cache), des);
                    }
                }
            }
        }
    }

    /**
     * 获取书名合并字符串
     *
     * @param cache
     * @return
     */
    private String getBookNameString2(ArrayList<CheckNovelUpdHelper.MyBook> cache) {
        // Returns null for a null or empty list. Entries with an empty name are skipped, so the
        // names A, empty, C give 《A》《C》. If every name is empty the result is an empty string,
        // which showNotification refuses.
        String res = null;
        if (cache != null && cache.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (CheckNovelUpdHelper.MyBook b : cache) {
                if (!TextUtils.isEmpty(b.name)) {
                    sb.append("《").append(b.name).append("》");
                }
            }
            res = sb.toString();
        }
        return res;
    }

    private void checkInterval(final Context context) {
        QGLog.e(TAG, "isPushOn: " + isPushOn());
        QGLog.e(TAG, "shouldAlarm: " + shouldAlarm());
        // Nothing is requested while push is switched off.
        if (isPushOn()) {
            BookUpdateTaskData data = new BookUpdateTaskData();
            if (mBookDaoHelper == null) {
                mBookDaoHelper = BookDaoHelper.getInstance(CheckNovelUpdateService.this);
            }
            // With refresh time zero, books is null, so checkUpdate skips the request and hands
            // SelfCallBack a fresh empty result at once.
            if (refreshTime != 0) {
                QGLog.e(TAG, "不是推送的更新请求，执行了更新操作");
                data.books = mBookDaoHelper.getBooksList();
            } else {
                QGLog.e(TAG, "不是推送的更新请求，没有执行更新操作");
                data.books = null;
            }
            data.from = BookUpdateTaskData.UpdateTaskFrom.FROM_SELF;
            data.mCallBack = new SelfCallBack();
            QGLog.d(TAG, "checkInterval----------> 添加任务");
            checkUpdate(data);
        }
    }

    /**
     * Does not check the push switch; showNotification checks it before displaying. Setting from
     * and the callback here routes the results through innerOnSuccess whatever the caller had set.
     */
    private void checkByIntent(final Context context, final BookUpdateTaskData data) {
        QGLog.e(TAG, "百度云推送的更新请求，执行了更新操作");
        data.from = BookUpdateTaskData.UpdateTaskFrom.FROM_SELF;
        data.mCallBack = new SelfCallBack();
        QGLog.d(TAG, "checkInterval----------> 添加任务");
        checkUpdate(data);
    }

    /**
     * 添加任务
     *
     * @param data 任务数据
     */
    public void addTask(BookUpdateTaskData data) {
        // Entry point for bound clients; the caller's own callback and source stay in place. When
        // refreshTime is 0 the books are cleared, so the callback gets an immediate empty result
        // instead of a network request.
        if (refreshTime != 0) {
            checkUpdate(data);
        } else  {
            //不推送的情况 0为不推送
            data.books = null;
            checkUpdate(data);
        }

    }

    private void checkUpdate(final BookUpdateTaskData data) {
        if (data == null) return;
        final ArrayList<Book> data_books = data.books;
        // With no books, the network is skipped and an empty result is reported through the
        // handler.
        if (null == data_books || data_books.size() == 0) {
            checkOnSuccess(data, new BookUpdateResult());
        } else {
        // obj is taken to be the list of BookUpdate. A null obj gives a result with null items,
        // which innerOnSuccess ignores.
        DataServiceNew.getNovelUpdateNew(CheckNovelUpdateService.this, data_books, new DataServiceNew.DataServiceCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        QGLog.i(TAG, "getNovelUpdate:" + obj);
                        final BookUpdateResult result = new BookUpdateResult();
                        if (obj != null) {
                            result.items = ((ArrayList<BookUpdate>) obj);
                        } else {
                            result.items = null;
                        }
                        if (data != null && data.mCallBack != null) {
                            checkOnSuccess(data, result);
                        }
                    }

                    @Override
                    public void onError(final Exception error) {
                        // The error is delivered on the main thread through the handler;
                        // SelfCallBack does nothing with it.
                        if (data.mCallBack != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    data.mCallBack.onException(error);
                                }
                            });
                        }
                    }
                });
        }
    }

    private void checkOnSuccess(final BookUpdateTaskData data, final BookUpdateResult result) {
        // Always posts, so onSuccess never runs inside the caller's stack, even on the empty path,
        // and it runs on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data.mCallBack != null) {
                    data.mCallBack.onSuccess(result);
                }
            }
        });
    }

    private void showNotification(String tickerText, String content, String book_id) {
        if (!isPushOn() || !shouldAlarm()) return;
        // Nothing is shown when pushing is off, outside the push time window, or when the body
        // text is empty.
        if (TextUtils.isEmpty(content)) return;
        RemoteViews remoteViews = null;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        String pkgName = getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            // Fallback package name, used both for the RemoteViews layout and for the tap intent.
            pkgName = "com.dordetra";
        }
        remoteViews = new RemoteViews(pkgName, R.layout.notify_chk_novel_upd);
        remoteViews.setTextViewText(R.id.notify_title_tv, tickerText);
        remoteViews.setTextViewText(R.id.notify_text_tv, content);
        remoteViews.setTextViewText(R.id.notify_time, getCurTime());
        try {
            Intent intent = new Intent();
            // setPackage limits delivery of the tap broadcast to receivers in this app's package.
            intent.setAction(CheckNovelUpdateService.CLICK_ACTION);
            intent.putExtra("book_id", book_id);
            intent.setPackage(pkgName);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras, so a tap carries the book_id of the latest notification.
            PendingIntent pending = PendingIntent.getBroadcast(
                    this.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder b = new NotificationCompat.Builder(this);
            b.setContent(remoteViews)
                    .setContentIntent(pending)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher);
            Notification notify = b.build();
            // The assignment replaces every flag the builder set, including the one from
            // setOngoing, and leaves only auto-cancel, so a tap removes the notification.
            notify.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(novel_upd_notify_id, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time with mFormat for the notification's time field.
     */
    private String getCurTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        QGLog.d(TAG, "System.currentTimeMillis() " + System.currentTimeMillis());
        CharSequence c = DateFormat.format(mFormat, calendar);
        QGLog.i(TAG, "更新结果通知时间  " + c);
        return (String) c;
    }

    /**
     * Compares minutes since midnight against a window that defaults to 07:00 through 23:00, both
     * ends inclusive. At 6:59, 419 is below 420, so the result is false; at 23:00, 1380 is not
     * above 1380, so it is true. A start not before the stop, such as 22:00 to 6:00, or push_time
     * off, gives true at every hour.
     */
    private boolean shouldAlarm() {
        boolean alarm = true;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sp.getBoolean("push_time", true)) {
            int sh = sp.getInt("push_time_start_hour", 7);
            int sm = sp.getInt("push_time_start_minute", 0);
            int eh = sp.getInt("push_time_stop_hour", 23);
            int em = sp.getInt("push_time_stop_minute", 0);
            int startDiff = sh * 60 + sm;
            int stopDiff = eh * 60 + em;
            Calendar c = Calendar.getInstance();
            int curh = c.get(Calendar.HOUR_OF_DAY);
            int curm = c.get(Calendar.MINUTE);
            int curDiff = curh * 60 + curm;
            if (startDiff < stopDiff) {
                if (curDiff < startDiff || curDiff > stopDiff) {
                    alarm = false;
                }
            }
        }
        return alarm;
    }

    private boolean shouldSound() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sp.getBoolean("push_sound", true);
    }

    /**
     * Master push switch, on by default; checked before a periodic check is queued and before a
     * notification is shown.
     */
    private boolean isPushOn() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sp.getBoolean("settings_push", true);
    }

    /**
     * 启动后台服务
     *
     * @param context
     */
    public static void startChkUpdService(final Context context) {
        // Starts the service with no action, so the start only reschedules or cancels the alarm. A
        // failure to start is printed and swallowed.
        try {
            Intent intent = new Intent();
            intent.setClass(context, CheckNovelUpdateService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps download tasks keyed by book id and runs each started one on a single worker thread, so
 * books download one after another in the order they were started. startTask marks a task WAITTING
 * and queues download(), which sets DOWNLOADING, fetches the chapter list, caches the range batch
 * by batch while advancing task.startSequence, and ends as FINISH or, on any exception, PAUSEED.
 * Every callback is posted to the main looper. The queue methods are synchronized on the service.
 */
package com.dordetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dordetra.bean.Book;
import com.dordetra.bean.BookTask;
import com.dordetra.bean.Chapter;
import com.dordetra.http.DataService;
import com.dordetra.ui.adapter.BookListAdapter.DownloadState;
import com.dordetra.util.QGLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Offline download: a queue of BookTask, one per book. A started task caches the book's chapters
 * from its startSequence to its endSequence, a batch at a time, one book after another, through
 * DataService's blocking paths; the task's callback hears each step on the main thread.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /** Chapters fetched per request. */
    private static final int BATCH = 10;

    /**
     * Insertion-ordered, so getDownloadTaskNoFinish lists books in the order they were added.
     */
    private final Map<String, BookTask> tasks = new LinkedHashMap<>();
    /**
     * A single thread: a second started task waits until the running one ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops the queued downloads and interrupts the worker.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * A book already in the queue keeps its task.
     */
    public synchronized void addTask(BookTask task) {
        // Keyed by task.book.id_book; a second add for the same book is ignored, not merged.
        if (!tasks.containsKey(task.book.id_book)) {
            tasks.put(task.book.id_book, task);
        }
    }

    public synchronized boolean containTask(String book_id) {
        return tasks.containsKey(book_id);
    }

    public synchronized BookTask getDownBookTask(String book_id) {
        return tasks.get(book_id);
    }

    /**
     * Starts the task from chapter startSequence (0-based); ignored while it is queued or running.
     */
    public synchronized void startTask(String book_id, int startSequence) {
        BookTask task = tasks.get(book_id);
        // The busy check keeps a queued or running download from having its start moved under it.
        if (task != null && !isBusy(task)) {
            task.startSequence = startSequence;
            startTask(book_id);
        }
    }

    public synchronized void startTask(String book_id) {
        final BookTask task = tasks.get(book_id);
        if (task == null || isBusy(task)) {
            return;
        }
        // Set before queuing, so repeated calls while the task waits are ignored by isBusy.
        task.state = DownloadState.WAITTING;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    /**
     * Books of the tasks that have not finished.
     */
    public synchronized ArrayList<Book> getDownloadTaskNoFinish() {
        ArrayList<Book> books = new ArrayList<>();
        for (BookTask task : tasks.values()) {
            // Any state other than FINISH counts, including a task paused by a failed batch.
            if (task.state != DownloadState.FINISH) {
                books.add(task.book);
            }
        }
        return books;
    }

    /**
     * New chapters arrived: the task now ends at endSequence (0-based).
     */
    public synchronized void resetEndSequence(String book_id, int endSequence) {
        BookTask task = tasks.get(book_id);
        if (task != null) {
            // A running download fixed its end when it began, so a new end applies from the next
            // start.
            task.endSequence = endSequence;
        }
    }

    private static boolean isBusy(BookTask task) {
        return task.state == DownloadState.WAITTING || task.state == DownloadState.DOWNLOADING;
    }

    private void download(final BookTask task) {
        final String id = task.book.id_book;
        task.state = DownloadState.DOWNLOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.callBack.onTaskStart(id);
            }
        });
        try {
            // this is the service, used as the Context; the whole list is fetched again on every
            // run.
            ArrayList<Chapter> chapters = DataService.getChapterList(this, id, 1, Integer.MAX_VALUE);
            // Clamped to the last index: endSequence 40 with 30 chapters ends at 29; an empty list
            // gives -1 and the loop does not run.
            int end = Math.min(task.endSequence, chapters.size() - 1);
            while (task.startSequence <= end) {
                // Example: start 0, end 24 gives batches of 10, 10 and 5, reporting 9, 19 and 24
                // as done.
                int count = Math.min(BATCH, end - task.startSequence + 1);
                DataService.getChapterBatch(chapters, chapters.get(task.startSequence), count, true);
                // Advanced only after a batch succeeds, so a restart after a failure resumes at
                // the first chapter not yet fetched.
                task.startSequence += count;
                // Copied to a final local because startSequence changes again before the posted
                // runnable runs.
                final int done = task.startSequence - 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.callBack.onChapterDownFinish(id, done);
                    }
                });
            }
            task.state = DownloadState.FINISH;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.callBack.onTaskFinish(id);
                }
            });
        } catch (Exception e) {
            QGLog.e(TAG, "download " + id + " failed: " + e);
            task.state = DownloadState.PAUSEED;
            // The first chapter of the failed batch, since startSequence was not advanced for it.
            final int failed = task.startSequence;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.callBack.onChapterDownFailed(id, failed);
                }
            });
        }
    }
}

/*
 * Only doInBackground exists. execute hands it to one pool shared by every task and returns at
 * once, the result is dropped, and nothing is posted back to the main thread, so subclasses must
 * deliver outcomes themselves.
 */
package com.raldanix.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's own AsyncTask: runs doInBackground on the SDK's thread pool, apart from the app's tasks.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    /**
     * At most five bodies run at once, and further ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTaskEx");
            // Daemon threads do not keep the process alive for queued work.
            thread.setDaemon(true);
            return thread;
        }
    });

    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }
}

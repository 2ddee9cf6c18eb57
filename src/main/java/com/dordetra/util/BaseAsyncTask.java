/*
 * Adds execute2, which runs a task on AsyncTask's shared thread pool rather than the default
 * serial executor.
 */
package com.dordetra.util;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<P, Q, R> extends AsyncTask<P, Q, R> {

    /**
     * Runs on the shared thread pool, so it does not wait behind other AsyncTasks.
     */
    @SafeVarargs
    public final void execute2(P... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}

/*
 * Static helpers that each take a context: a check for the main thread, a path under the external
 * cache, and the name of the current process.
 */
package com.raldanix.sdk.Utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

public class SystemFacade {

    public static boolean isMainThread(Context context) {
        // Compares thread identity with the main looper's thread, so the result is true only on
        // the UI thread.
        return context.getMainLooper().getThread() == Thread.currentThread();
    }

    /** The named folder in the app's external cache, or null without external storage. */
    public static File getExternalCacheDir(Context context, String name) {
        File cache = context.getExternalCacheDir();
        // Only builds the File object; the folder is not created.
        return cache == null ? null : new File(cache, name);
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-process list can be null, and if this pid is not found the result is null.
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}

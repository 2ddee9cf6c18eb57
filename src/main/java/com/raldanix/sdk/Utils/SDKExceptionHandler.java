/*
 * Acts as the process-wide handler for uncaught exceptions. init installs it once and keeps the
 * previous default handler. On a crash it logs the exception and, when debug logging is on, writes
 * the trace to a file in the external cache dir. It then sends the exception through
 * ExceptionTracker. Finally it either ends the process for a few WebView-related failures or
 * passes the exception on to the previous handler.
 */
package com.raldanix.sdk.Utils;

import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.raldanix.sdk.ADSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 崩溃异常捕获
 */

public class SDKExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SDKExceptionHandler";
    /**
     * Static because init stores it before the instance exists. If no handler was installed
     * before, it stays null and non-fatal exceptions stop here.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = null;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        Logger.e(ex, " %s uncaughtException IsMain = %s", TAG, SystemFacade.isMainThread(ADSDK.getContext()));
        // 获取错误消息
        String crashLog = Log.getStackTraceString(ex);
        // 保存到本地
        writeToFile(crashLog);
        // 上传到服务器
        ExceptionTracker.getInstance().sendException(ex);
        // Fatal cases are listed in isFatalException. For those the handler sleeps 3000 ms and
        // calls System.exit(1), and the previous handler is never called.
        if (isFatalException(ex)) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.exit(1);
        } else {
            // Give the default handler a chance to process
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }


    /**
     * 保存日志到本地
     */
    private void writeToFile(String log) {
        Logger.d("%s writeToFile > ", TAG);
        // The file is written only when the platform reports the "Logger" tag loggable at DEBUG;
        // setDebug(true) alone does not enable it.
        if (Logger.DEBUG_D) {
            FileOutputStream outStream = null;
            try {
                File dir = SystemFacade.getExternalCacheDir(ADSDK.getContext(), "exception");
                if (dir != null) {
                    if (!dir.exists())
                        dir.mkdirs();
                    // Writes one file per crash, named by the current milliseconds, e.g.
                    // "<millis>.txt", so crashes never overwrite each other.
                    File des = new File(dir, System.currentTimeMillis() + ".txt");
                    outStream = new FileOutputStream(des);
                    outStream.write(log.getBytes());
                    Logger.d("%s writeToFile > write success", TAG);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 安装为默认的未捕获异常处理器
     */
    public static void init() {
        Thread.UncaughtExceptionHandler oldHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        // Calling init again does nothing. If it reinstalled, defaultHandler would point at this
        // handler itself and forward to itself.
        if (!(oldHandler instanceof SDKExceptionHandler)) {
            defaultHandler = oldHandler;
            Thread.setDefaultUncaughtExceptionHandler(new SDKExceptionHandler());
            Logger.d("%s init >  Ok", TAG);
        }
    }


    private boolean isFatalException(Throwable ex) {
        if (ex != null) {
            // Uses ExceptionTracker.getStackTrace, so the matched text includes causes. An NPE
            // counts as fatal only when its trace contains ZoomManager.onNewPicture or
            // WebViewClassic.setNewPicture.
            String stackTrace = ExceptionTracker.getStackTrace(ex);
            if ((ex instanceof NullPointerException) && (stackTrace.contains("ZoomManager.onNewPicture") || stackTrace.contains("WebViewClassic.setNewPicture"))) {
                return true;
            }
            if ((ex instanceof SQLiteDiskIOException) && stackTrace.contains("webkit.WebViewDatabase")) {
                return true;
            }
            if ((ex instanceof VerifyError) && (stackTrace.contains("android.webkit.WebView"))) {
                return true;
            }
        }
        return false;
    }
}

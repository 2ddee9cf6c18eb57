/*
 * Formats messages and writes them under two tags, optionally adding the caller's location. v and
 * d write under PRIVATE_TAG when setDebug(true) was called, or when the platform reports that tag
 * loggable at the level; those flags are computed once at class load. i, w and e always write
 * under PUBLIC_TAG. Every method except i builds its text in buildPrivateMessage, which reuses one
 * shared StringBuffer, so those methods are synchronized on the class. In debug mode each message
 * also gets the caller's frame, or the top ten frames when setDebugStackInfo(true) is on.
 */
package com.raldanix.sdk.Utils;

import android.util.Log;

import java.util.Locale;

public class Logger {

    /**
     * Example output: "at com.x.Foo.bar(Foo.java:42)".
     */
    private final static String PREFIX = "at %s.%s(%s:%d)";
    private static boolean mDebugable;
    private static String PUBLIC_TAG = "dy";
    private static String PRIVATE_TAG = "Logger";
    private static boolean DEBUG_STACK_INFO;
    /**
     * Evaluated once at class load against the tag "Logger". A later setTag changes PRIVATE_TAG
     * but does not recompute these flags.
     */
    public static boolean DEBUG_V = Log.isLoggable(PRIVATE_TAG, Log.VERBOSE);
    public static boolean DEBUG_D = Log.isLoggable(PRIVATE_TAG, Log.DEBUG);
    private final static StringBuffer mMessageBuffer = new StringBuffer();

    /**
     * Afterwards both tags are the same, so private and public messages can no longer be told
     * apart by tag.
     */
    public static void setTag(String tag) {
        PUBLIC_TAG = tag;
        PRIVATE_TAG = PUBLIC_TAG;
    }

    public static void setDebug(boolean debug) {
        mDebugable = debug;
    }

    public static boolean isDebug() {
        return mDebugable;
    }

    /**
     * Ignored unless setDebug(true) ran first, so the order must be setDebug, then
     * setDebugStackInfo.
     */
    public static void setDebugStackInfo(boolean debug) {
        if (mDebugable) {
            DEBUG_STACK_INFO = debug;
        }
    }

    public static synchronized void v(String format, Object... args) {
        if (mDebugable ? true : DEBUG_V) {
            Log.v(PRIVATE_TAG, buildPrivateMessage(format, args));
        }
    }

    public static synchronized void v(Throwable ex, String format, Object... args) {
        if (mDebugable ? true : DEBUG_V) {
            Log.v(PRIVATE_TAG, buildPrivateMessage(format, args), ex);
        }
    }

    public static synchronized void d(String format, Object... args) {
        if (mDebugable ? true : DEBUG_D) {
            Log.d(PRIVATE_TAG, buildPrivateMessage(format, args));
        }
    }

    public static synchronized void d(Throwable ex, String format, Object... args) {
        if (mDebugable ? true : DEBUG_D) {
            Log.d(PRIVATE_TAG, buildPrivateMessage(format, args), ex);
        }
    }

    public static void i(String format, Object... args) {
        String result;
        if (args != null) {
            // Varargs called with no arguments pass an empty array, not null, so String.format
            // still runs; a lone "%d" in the format would then throw. Only an explicit null prints
            // format unchanged.
            result = String.format(Locale.CHINA, format, args);
        } else {
            result = format;
        }
        Log.i(PUBLIC_TAG, result);
    }

    public static void i(Throwable ex, String format, Object... args) {
        String result;
        if (args != null) {
            result = String.format(Locale.CHINA, format, args);
        } else {
            result = format;
        }
        // This throwable overload writes at warn level, not info.
        Log.w(PUBLIC_TAG, result, ex);
    }


    public static synchronized void w(String format, Object... args) {
        Log.w(PUBLIC_TAG, buildPrivateMessage(format, args));
    }


    public static synchronized void w(Throwable ex, String format, Object... args) {
        Log.w(PUBLIC_TAG, buildPrivateMessage(format, args), ex);
    }

    public static synchronized void e(String format, Object... args) {
        Log.e(PUBLIC_TAG, buildPrivateMessage(format, args));
    }

    public static synchronized void e(Throwable ex, String format, Object... args) {
        Log.e(PUBLIC_TAG, buildPrivateMessage(format, args), ex);
    }

    private static String getStackTrace() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (!DEBUG_STACK_INFO) {
            // On Android's stack layout, index 5 lies past the frames of the VM stack call,
            // Thread.getStackTrace, this method, buildPrivateMessage and the public logging
            // method. It therefore names the code that called Logger.
            StackTraceElement traceElement = traceElements[5];
            return String.format(PREFIX, traceElement.getClassName(), traceElement
                    .getMethodName(), traceElement.getFileName(), traceElement
                    .getLineNumber());
        }
        StringBuilder builder = new StringBuilder();
        // Full mode lists the first ten frames from the top, including Logger's own frames and the
        // VM frames.
        for (int i = 0, len = Math.min(traceElements.length, 10); i < len; i++) {
            StackTraceElement traceElement = traceElements[i];
            builder.append(String.format(PREFIX, traceElement.getClassName(), traceElement
                    .getMethodName(), traceElement.getFileName(), traceElement
                    .getLineNumber()));
            builder.append("\n");
        }
        return builder.toString();
    }

    private static String buildPrivateMessage(String format, Object... args) {
        // The buffer is cleared and refilled on each call. Callers must hold the class lock, which
        // the synchronized methods provide.
        mMessageBuffer.delete(0, mMessageBuffer.length());
        try {
            String message;
            mMessageBuffer.append("[ ");
            if (args != null) {
                message = String.format(Locale.CHINA, format, args);
            } else {
                message = format;
            }
            mMessageBuffer.append(message);
        } catch (Exception e) {
            // A bad format, for example "%d" given a String, is replaced by the exception text
            // instead of being thrown to the caller.
            mMessageBuffer.append("buildPrivateMessage exception " + e.getMessage());
        }
        mMessageBuffer.append(" ]\n");
        // The location is added only when mDebugable is set, whatever DEBUG_V or DEBUG_D say.
        if (mDebugable) {
            String stackTrace = getStackTrace();
            mMessageBuffer.append(stackTrace);
            mMessageBuffer.append("\n");
        }
        return mMessageBuffer.toString();
    }

    /**
     * 对象状态
     */
    public static String isNull(Object o) {
        // The null result " Null" has a leading space; "Not Null" does not.
        return o == null ? " Null" : "Not Null";
    }

    /**
     * 对象字符串
     */
    public static String toStringOb(Object o) {
        return o == null ? " Null" : o.toString();
    }


}

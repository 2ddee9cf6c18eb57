/*
 * Gates android.util.Log calls behind one process-wide level kept in a static field. The level
 * starts OFF, so nothing prints until a setter is called. At the test level every method prints.
 * At the production level only i and w print, while d, v and e remain test-only. getCrashReport
 * builds a JSON string from the config version, the Android release and model, and the exception's
 * message and stack frames.
 */
package com.raldanix.sdk.Utils;

import android.os.Build;
import android.util.Log;

import com.raldanix.sdk.Bean.SDKVersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    private static final int LOG_LEVEL_PROD = 0;
    private static final int LOG_LEVEL_TEST = 1;
    private static final int LOG_LEVEL_OFF = 2;
    /**
     * 0 is production, 1 is test, 2 is off. isDebug is true only at 1.
     */
    private static int LOG_LEVEL = LOG_LEVEL_OFF;

    public static String SDK_LOG = "SDK_LOG";

    public static void setProductionLogLevel() {
        LOG_LEVEL = LOG_LEVEL_PROD;
    }

    public static void setTestLogLevel() {
        LOG_LEVEL = LOG_LEVEL_TEST;
    }

    public static void setLogLevelOff() {
        LOG_LEVEL = LOG_LEVEL_OFF;
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL == LOG_LEVEL_TEST) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        // Prints at the production or test level, that is, anything except off.
        if (LOG_LEVEL != LOG_LEVEL_OFF) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LOG_LEVEL == LOG_LEVEL_TEST) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL == LOG_LEVEL_TEST) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (LOG_LEVEL == LOG_LEVEL_TEST) {
            Log.e(tag, msg, e);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_LEVEL != LOG_LEVEL_OFF) {
            Log.w(tag, msg);
        }
    }

    public static boolean isDebug() {
        return LOG_LEVEL == LOG_LEVEL_TEST;
    }

    /**
     * Keys are "version", "Android" (RELEASE(MODEL), e.g. "13(model)") and "exception". If a put
     * throws JSONException, the partly filled object is still returned. Only the throwable's own
     * frames are written, not those of its causes.
     */
    private static String getCrashReport(Throwable ex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", SDKVersionInfo.configVersion);
            String allVersion = Build.VERSION.RELEASE + "(" + Build.MODEL + ")";
            jsonObject.put("Android", allVersion);

            StringBuffer exceptionStr = new StringBuffer();
            exceptionStr.append("Exception: ");
            exceptionStr.append(ex.getMessage());
            exceptionStr.append('\n');

            StackTraceElement[] elements = ex.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                exceptionStr.append(elements[i].toString());
                exceptionStr.append('\n');
            }
            jsonObject.put("exception", exceptionStr);

        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }
}

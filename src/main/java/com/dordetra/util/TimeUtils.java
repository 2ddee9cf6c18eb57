/*
 * Stateless helpers: one formats a millisecond duration as days, hours, minutes and seconds, and
 * the other stores a long in the default preferences.
 */
package com.dordetra.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class TimeUtils {

    /**
     * A duration in ms as text, e.g. 90061000 gives "1天1小时1分1秒".
     */
    public static String timeFormat(long ms) {
        // Integer division drops the sub-second part, so 1999 ms gives 0天0小时0分1秒.
        long s = ms / 1000;
        return (s / 86400) + "天" + (s % 86400 / 3600) + "小时" + (s % 3600 / 60) + "分" + (s % 60) + "秒";
    }

    public static void setLongPreferences(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}

/*
 * Writes int values into the one SharedPreferences instance given at construction, committing each
 * asynchronously with apply().
 */
package com.dordetra.util;

import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private final SharedPreferences sp;

    public SharedPreferencesUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}

/*
 * Keeps one per-install id. syncContext loads it from private preferences, or creates and saves a
 * new random UUID. getCorpUDID derives a per-company hash from it, so syncContext must run first.
 */
package com.dordetra.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first start and kept in preferences.
 */
public class OpenUDID {

    private static String openUDID;

    public static void syncContext(Context context) {
        SharedPreferences sp = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        openUDID = sp.getString("openudid", null);
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString();
            // apply writes in the background, but the id is already usable in memory.
            sp.edit().putString("openudid", openUDID).apply();
        }
    }

    /**
     * The id as seen by one company: MD5 of corpIdentifier + "." + id.
     */
    public static String getCorpUDID(String corpIdentifier) {
        return MD5.encodeMD5String(corpIdentifier + "." + openUDID);
    }
}

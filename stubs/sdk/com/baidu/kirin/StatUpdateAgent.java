/*
 * Answers before returning, with an empty info map, and ignores isAutoUpdate.
 */
package com.baidu.kirin;

import android.content.Context;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

/**
 * Stand-in for the update-check entry of the outside app-update-check SDK (package com.baidu.kirin,
 * not served by any registry). It always reports that no newer version exists, so the app's own
 * version check runs next.
 */
public class StatUpdateAgent {

    public static void checkUpdate(Context context, boolean isAutoUpdate, CheckUpdateListener listener) {
        listener.checkUpdateResponse(KirinCheckState.ALREADY_UP_TO_DATE, new HashMap<String, String>());
    }
}

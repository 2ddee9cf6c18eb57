/*
 * Keeps the application context once setContext is called and reads the install channel from the
 * manifest meta-data. setContext must run before getChannelId, which otherwise has no context to
 * use.
 */
package com.dordetra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dordetra.BuildConfig;

public class AppHelper {

    private static Context context;

    public static void setContext(Context ctx) {
        // Only the application context is stored, so the static field never keeps an activity
        // alive.
        context = ctx.getApplicationContext();
    }

    /**
     * The CHANNEL meta-data of the application, or the build flavor when the manifest has none.
     */
    public static String getChannelId() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
        return channel != null ? channel : BuildConfig.FLAVOR;
    }
}

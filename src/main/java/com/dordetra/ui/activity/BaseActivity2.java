/*
 * Gives the app's screens a common FragmentActivity base and adds two static lookups. They read
 * the installed package's version code and name from PackageManager, using the caller's own
 * package name.
 */
package com.dordetra.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

/**
 * Root of the app's screens; also tells the app's version code and name.
 */
public class BaseActivity2 extends FragmentActivity {

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        // Flag 0 asks for no extra package details, since only the version fields are read.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Every lookup goes through context(), which prefers the stored application context and falls back
 * to ADSDK.mApplicationContext, so the methods throw NullPointerException while neither is set. A
 * failed package lookup gives "" for the version name and 0 for the code, and a missing phone
 * permission gives "" for the device id and the number.
 */
package com.raldanix.sdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raldanix.sdk.ADSDK;

import java.util.UUID;

/**
 * Device, package and network values the SDK sends with its requests. Holds the context the first
 * NativeInit gives it; before that it uses the one SDKManager.initialize gave.
 */
public class SDKUtil {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Storing the application context means an activity passed in is not held by this static
        // field. A null argument throws here.
        SDKUtil.context = context.getApplicationContext();
    }

    private static Context context() {
        return context != null ? context : ADSDK.mApplicationContext;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flag 0 requests only the basic fields, which is enough for versionName and
            // versionCode.
            return context().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName() {
        // loadLabel resolves the label resource, or falls back to the package name when no label
        // is set.
        return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
    }

    /** IMEI; "" when the phone-state permission is not granted. */
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMobileNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddr() {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /** Device uuid: made once and kept in the SDK's preferences. */
    public static String getCookieReplStr() {
        // Uses the private file sdk_config. commit writes synchronously, so the uuid is on disk
        // before it is returned and later calls read the same value.
        SharedPreferences prefs = context().getSharedPreferences("sdk_config", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            // A random UUID, 36 characters including hyphens.
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /** ConnectivityManager.TYPE_* of the active network, -1 when offline. */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // For example, an active Wi-Fi network gives ConnectivityManager.TYPE_WIFI, which is 1.
        return info == null ? -1 : info.getType();
    }

    public static boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is active but still connecting counts as offline, because isConnected
        // must also be true.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}

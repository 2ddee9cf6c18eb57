/*
 * Tracks the device's connection type in the static NETWORK_TYPE. getNetWorkType reads the active
 * network and stores the result. initAPNType does one read and registers a connectivity receiver
 * that repeats it on each change. The static block calls initAPNType when the class loads, if
 * QuApplication's context is already set.
 */
package com.dordetra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dordetra.QuApplication;

public class NetworkUtils {

    /**
     * -1 offline, 0 mobile, 1 wifi. Set when the class is first used and on every connectivity
     * change after that.
     */
    public static int NETWORK_TYPE = -1;

    private static Context registeredContext;

    static {
        if (QuApplication.applicationContext != null) {
            initAPNType(QuApplication.applicationContext);
        }
    }

    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager, no active network, or a network that is not connected all count
        // as offline (-1).
        if (info == null || !info.isConnected()) {
            NETWORK_TYPE = -1;
        } else {
            // Any connected non-wifi type, not only mobile data, maps to 0.
            NETWORK_TYPE = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        }
        return NETWORK_TYPE;
    }

    /**
     * Refreshes NETWORK_TYPE and keeps it current through a connectivity receiver.
     */
    public static void initAPNType(Context context) {
        Context app = context.getApplicationContext();
        getNetWorkType(app);
        // The receiver is registered once per application context, so repeated calls only refresh
        // the value.
        if (registeredContext != app) {
            registeredContext = app;
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    getNetWorkType(c);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}

/*
 * Lazily builds one process-wide instance. Building it initializes the ad SDK, creates a native ad
 * loader tied to the first caller's context, and registers the instance as that loader's listener.
 * The load request starts in the constructor, so the first getInstance call triggers it. Loaded
 * ads replace the held list, and an empty result is only logged.
 */
package com.dordetra.manager;

import android.app.Activity;
import android.content.Context;

import com.dordetra.util.QGLog;
import com.raldanix.sdk.AdListener;
import com.raldanix.sdk.NativeInit;
import com.raldanix.sdk.RationManager;
import com.raldanix.sdk.SDKManager;
import com.raldanix.sdk.Native.YQNativeAdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's hook into the ad SDK: starts the SDK and asks native ads for the reading position
 * with the activity that first opens a book.
 */
public class OwnNativeAdManager implements AdListener {

    private static final String TAG = "OwnNativeAdManager";
    private static OwnNativeAdManager instance;

    private final NativeInit nativeInit;
    private final List<YQNativeAdInfo> nativeADs = new ArrayList<YQNativeAdInfo>();

    private OwnNativeAdManager(Context context) {
        SDKManager.initialize(context);
        // Only an Activity context is passed on; any other kind of context gives the loader null.
        nativeInit = new NativeInit(context instanceof Activity ? (Activity) context : null);
        nativeInit.setAdListener(this);
        nativeInit.loadAd(RationManager.ad_load_count, NativeInit.CustomPositionName.READING_POSITION);
    }

    public static synchronized OwnNativeAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new OwnNativeAdManager(context);
        }
        return instance;
    }

    @Override
    public void onNativeADLoaded(List<YQNativeAdInfo> ads) {
        QGLog.d(TAG, "native ads loaded: " + ads.size());
        // Clearing first makes each load callback replace the earlier ads instead of adding to
        // them.
        nativeADs.clear();
        nativeADs.addAll(ads);
    }

    @Override
    public void onNoNativeAD(String msg) {
        QGLog.d(TAG, "no native ad:" + msg);
    }
}

/*
 * Implemented by FeedsNetwork.Ad, which only records the calls.
 */
package com.baidu.mobad.feeds;

import android.view.View;

/**
 * Stand-in for the native ad interface of the outside native-feed ad SDK (package
 * com.baidu.mobad.feeds, not served by any registry): only the members the ad SDK calls.
 */
public interface NativeResponse {

    void recordImpression(View view);

    void handleClick(View view);
}

/*
 * Implemented by NativeNetwork.Ad, which only records the calls.
 */
package com.qq.e.ads.nativ;

import android.view.View;

/**
 * Stand-in for the native ad interface of the outside native ad SDK (package com.qq.e.ads.nativ,
 * not served by any registry): only the members the ad SDK calls.
 */
public interface NativeADDataRef {

    void onExposured(View view);

    void onClicked(View view);
}

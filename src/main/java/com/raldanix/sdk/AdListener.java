package com.raldanix.sdk;

import com.raldanix.sdk.Native.YQNativeAdInfo;

import java.util.List;

/**
 * Hears how a native ad request of NativeInit ended.
 */
public interface AdListener {

    /** The ads the network gave for the current position (NativeAdapter). */
    void onNativeADLoaded(List<YQNativeAdInfo> nativeADs);

    /** No ration is left to ask (NativeInit.excludeAdvert). */
    void onNoNativeAD(String msg);
}

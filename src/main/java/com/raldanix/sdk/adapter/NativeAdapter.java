/*
 * handle runs synchronously. It records a pull statistic, loads nativeInit.getCount() ads from the
 * network chosen by ration.getPlatformId(), and wraps each ad. It then records the ration as
 * nativeInit.activeRation and passes the list to the listener. On any RuntimeException a fail
 * statistic named after the exception class is recorded and the exception is rethrown, so
 * activeRation and the listener are left untouched.
 */
package com.raldanix.sdk.adapter;

import com.baidu.mobad.feeds.FeedsNetwork;
import com.qq.e.ads.nativ.NativeNetwork;
import com.raldanix.sdk.ADSDK;
import com.raldanix.sdk.NativeInit;
import com.raldanix.sdk.Bean.AD;
import com.raldanix.sdk.Bean.Advertisement;
import com.raldanix.sdk.Bean.Material;
import com.raldanix.sdk.Bean.Ration;
import com.raldanix.sdk.Native.YQNativeAdInfo;
import com.raldanix.sdk.Utils.LogUtils;
import com.raldanix.sdk.stat.StatImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a ration to its platform's network and gives the ads to NativeInit's listener. Throws when
 * the platform has no network in this app or the network fails; NativeInit then excludes the ration
 * and tries the next one.
 */
public abstract class NativeAdapter {

    private static final String TAG = "NativeAdapter";

    public static void handle(NativeInit nativeInit, Ration ration, boolean normalInvoke) {
        LogUtils.d(TAG, "handle ration id:" + ration.getId() + " platformId:" + ration.getPlatformId()
                + " normalInvoke:" + normalInvoke);
        StatImpl stat = new StatImpl();
        // The pull is recorded before the network is asked, so a failed load leaves both a pull
        // and a fail statistic for the ration.
        stat.analysisPullUrl(ration, nativeInit.getCount());
        // If the network returns no ads, this empty list reaches onNativeADLoaded as it is.
        List<YQNativeAdInfo> ads = new ArrayList<YQNativeAdInfo>();
        try {
            switch (ration.getPlatformId()) {
                case ADSDK.PLATFORM_ID_BAIDU:
                    for (FeedsNetwork.Ad ad : new FeedsNetwork(ration.getPlatformAppId(),
                            ration.getPositionId()).load(nativeInit.getCount())) {
                        // 49 and 48 are the AD.platform codes for FeedsNetwork and NativeNetwork
                        // ads. The raw network ad is attached to the info next to the wrapper.
                        YQNativeAdInfo info = newAdInfo(ration, 49, ad.id, ad.title, ad.imageUrl);
                        info.setNativeResponse(ad);
                        ads.add(info);
                    }
                    break;
                case ADSDK.PLATFORM_ID_GDT:
                    for (NativeNetwork.Ad ad : new NativeNetwork(ration.getPlatformAppId(),
                            ration.getPositionId()).load(nativeInit.getCount())) {
                        YQNativeAdInfo info = newAdInfo(ration, 48, ad.id, ad.title, ad.imageUrl);
                        info.setNativeADData(ad);
                        ads.add(info);
                    }
                    break;
                default:
                    throw new IllegalStateException("no network for platform " + ration.getPlatformId());
            }
        } catch (RuntimeException e) {
            stat.analysisFailUrl(ration, e.getClass().getSimpleName());
            throw e;
        }
        // Set only after a full load, so it always names the ration whose ads the listener
        // receives.
        nativeInit.activeRation = ration;
        if (nativeInit.getAdListener() != null) {
            nativeInit.getAdListener().onNativeADLoaded(ads);
        }
    }

    private static YQNativeAdInfo newAdInfo(Ration ration, int platform, String adId, String title,
            String imageUrl) {
        // Each ad gets fresh AD, Material and Advertisement objects; adPosition is left null here.
        AD ad = new AD();
        ad.platform = platform;
        ad.adId = adId;
        ad.adPlatform = ration.getPlatformName();
        Material material = new Material();
        material.materialId_title = title;
        material.materialId_imgurl = imageUrl;
        material.createTime = System.currentTimeMillis();
        YQNativeAdInfo info = new YQNativeAdInfo();
        info.setAd(ad);
        info.setMaterial(material);
        info.setAdvertisement(new Advertisement());
        return info;
    }
}

/*
 * Wraps one native ad for display and event reporting. It holds the third-party native object (a
 * NativeADDataRef or a NativeResponse) together with the SDK's own AD, Material and Advertisement
 * beans. Callers fill it through the setters, then call showedDefaultAD when the view appears and
 * clickedDefaultAD when it is tapped. Both methods choose the third-party object by ad.platform,
 * set the matching flag on the Advertisement, and report the event to the ADStatisticManager
 * singleton.
 */
package com.raldanix.sdk.Native;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.raldanix.sdk.Bean.AD;
import com.raldanix.sdk.Bean.Advertisement;
import com.raldanix.sdk.Bean.Material;
import com.raldanix.sdk.Bean.Novel;
import com.raldanix.sdk.manager.ADStatisticManager;
import com.qq.e.ads.nativ.NativeADDataRef;

public class YQNativeAdInfo {
    private static final String TAG = YQNativeAdInfo.class.getSimpleName();
    private NativeResponse nativeResponse;
    private NativeADDataRef nativeADData;
    private Advertisement advertisement;
    private Material material;
    private AD ad;
    private ADStatisticManager adStatisticManager;

    public YQNativeAdInfo() {
    }

    public void setAd(AD ad) {
        this.ad = ad;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setNativeResponse(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    public void setNativeADData(NativeADDataRef nativeADData) {
        this.nativeADData = nativeADData;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /**
     * Writes only when a Material has already been set, so calling this before setMaterial drops
     * the time without notice.
     */
    public void setCreateTime(long time) {
        if (material != null) {
            material.createTime = time;

        }
    }

    //广告展示
    public void showedDefaultAD(View view, String uuid, Novel novel, String position) {
        // Without an AD bean or a view nothing happens, not even the statistics report. adPosition
        // is overwritten on every call, so the last position passed is the one kept.
        if (ad == null || view == null) {
            return;
        }
        ad.adPosition = position;
        // 48: GDT native data, 49: Baidu native response
        if (48 == ad.platform && nativeADData != null) {
            nativeADData.onExposured(view);
            advertisement.isShowed = true;
        } else if (49 == ad.platform && nativeResponse != null) {
            nativeResponse.recordImpression(view);
            advertisement.isShowed = true;
        }

        // The manager is fetched again on each event and stored in the field, which no other
        // method here reads.
        adStatisticManager = ADStatisticManager.getADStatisticManager();
        adStatisticManager.onADShowed(uuid, ad, material, novel, position);
    }

    //广告点击
    public void clickedDefaultAD(View view, String uuid, Novel novel, String position) {
        if (ad == null || view == null) {
            return;
        }
        // 广告位置
        ad.adPosition = position;
        // Same dispatch as showedDefaultAD: for example, platform 49 with a NativeResponse set
        // calls handleClick and sets isClicked, and the click is reported whichever branch ran.
        if (48 == ad.platform && nativeADData != null) {
            nativeADData.onClicked(view);
            advertisement.isClicked = true;
        } else if (49 == ad.platform && nativeResponse != null) {
            nativeResponse.handleClick(view);
            advertisement.isClicked = true;
        }
        adStatisticManager = ADStatisticManager.getADStatisticManager();
        adStatisticManager.onADClicked(uuid, ad, material, novel, position);
    }
}

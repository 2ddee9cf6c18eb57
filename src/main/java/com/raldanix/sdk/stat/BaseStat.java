package com.raldanix.sdk.stat;

import com.raldanix.sdk.Bean.AdsStat;

/**
 * 统计回调接口,点击广告与显示广告监听回调
 */

public abstract class BaseStat {

    /**
     * 广告点击
     */
    public void onClickAds(AdsStat adsStat, String appPosition) {
    }

    /**
     * 广告呈现
     */
    public void onAttachAdView(AdsStat adsStat, String appPosition) {
    }
}

package com.raldanix.sdk.Bean;

/**
 * One native ad as the statistics see it.
 */
public class AD {
    /** Network's ad id. */
    public String adId;
    /** Platform name from the ration. */
    public String adPlatform;
    /** App position the ad was shown at (NativeInit.ad_position). */
    public String adPosition;
    /** 48: com.qq.e.ads.nativ ad, 49: com.baidu.mobad.feeds ad. */
    public int platform;
}

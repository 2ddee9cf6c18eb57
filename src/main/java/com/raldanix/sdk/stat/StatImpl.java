/*
 * Reports ad clicks, ad shows and three kinds of ad-request events to the stat server as HTTP GET
 * requests. Each query string carries the device's cookie string, MAC address, device ID and
 * package name, plus IDs from an AdsStat or a Ration. Each public method builds its URL in the
 * stringBuilder field and hands it, with a short label, to a new StatTask that sends it in the
 * background. Only after that, in develop mode, does the method log the same URL with descriptive
 * names. A null AdsStat or Ration makes a method do nothing.
 */
package com.raldanix.sdk.stat;

import android.net.Uri;

import com.raldanix.sdk.Bean.AdsStat;
import com.raldanix.sdk.Bean.Ration;
import com.raldanix.sdk.Bean.SDKVersionInfo;
import com.raldanix.sdk.Constants;
import com.raldanix.sdk.Utils.LogUtils;
import com.raldanix.sdk.Utils.SDKUtil;

/**
 * 统计接口实现
 * 广告点击,显示,获取广告链接,失败获取广告链接 统计
 */

public class StatImpl extends BaseStat {

    private final static String TAG = StatImpl.class.getSimpleName();
    /**
     * Reassigned at the start of every reporting method and read only within that same call; it
     * carries nothing from one call to the next.
     */
    private StringBuilder stringBuilder;

    @Override
    public void onClickAds(AdsStat adsStat, String appPosition) {
        // Click report for an AdsStat; nothing is sent when adsStat is null.
        if (adsStat != null) {
            stringBuilder = new StringBuilder();
            // Values are appended without URL encoding, and StringBuilder renders a null field as
            // the text null.
            stringBuilder.append("http://stat-server.example:8090/")
                    .append("analysis/click.m").
                    append("?uuid=").append(SDKUtil.getCookieReplStr())
                    .append("&mac=").append(SDKUtil.getMacAddr())
                    .append("&imei=").append(SDKUtil.getDeviceId())
                    .append("&packageName=").append(SDKUtil.getPackageName())
                    .append("&id=").append(adsStat.id)
                    .append("&positionId=").append(adsStat.positionId)
                    .append("&appPosition=").append(appPosition)
                    .append("&platformId=").append(adsStat.platformId)
                    .append("&configVersion=").append(SDKVersionInfo.configVersion)
                    .append("&flag=").append(adsStat.flag)
                    .append("&markId=").append(adsStat.markId);
            // The second argument is only a label that StatTask writes into its log lines; the
            // request is already queued when the debug log below runs.
            new StatTask().execute(stringBuilder.toString(), "click");
            if (Constants.DEVELOP_MODE) {
                LogUtils.e(TAG, "onClickAds url:" + stringBuilder.toString() + "\n" +
                        "platformName:" + adsStat.platformName + " name:" + adsStat.name + " " + "customName:" + adsStat.customName + "" +
                        " id:" + adsStat.id + "" +
                        " markId:" + adsStat.markId);
            }
        }
    }

    /**
     * Sends the same query fields, in the same order, as onClickAds; only the show.m path and the
     * show label differ.
     */
    @Override
    public void onAttachAdView(AdsStat adsStat, String appPosition) {
        if (adsStat != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("http://stat-server.example:8090/")
                    .append("analysis/show.m").
                    append("?uuid=").append(SDKUtil.getCookieReplStr())
                    .append("&mac=").append(SDKUtil.getMacAddr())
                    .append("&imei=").append(SDKUtil.getDeviceId())
                    .append("&packageName=").append(SDKUtil.getPackageName())
                    .append("&id=").append(adsStat.id)
                    .append("&positionId=").append(adsStat.positionId)
                    .append("&appPosition=").append(appPosition)
                    .append("&platformId=").append(adsStat.platformId)
                    .append("&configVersion=").append(SDKVersionInfo.configVersion)
                    .append("&flag=").append(adsStat.flag)
                    .append("&markId=").append(adsStat.markId);
            new StatTask().execute(stringBuilder.toString(), "show");
            if (Constants.DEVELOP_MODE) {
                LogUtils.e(TAG, "onAttachAdView url:" + stringBuilder.toString() + "\n" + "platformName:" +
                        adsStat.platformName + " name:" + adsStat.name + " customName:" +
                        adsStat.customName + " platformId:" + adsStat.platformId);
            }
        }
    }

    /**
     * Reports to request.m for a Ration and adds the caller's count as an extra field. Unlike the
     * ad reports there is no appPosition, and positionId comes last.
     */
    public void analysisPullUrl(Ration ration, int count) {
        if (ration != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("http://stat-server.example:8090/")
                    .append("analysis/request.m").
                    append("?uuid=").append(SDKUtil.getCookieReplStr())
                    .append("&mac=").append(SDKUtil.getMacAddr())
                    .append("&imei=").append(SDKUtil.getDeviceId())
                    .append("&packageName=").append(SDKUtil.getPackageName())
                    .append("&id=").append(ration.getId())
                    .append("&markId=").append(ration.getMarkId())
                    .append("&platformId=").append(ration.getPlatformId())
                    .append("&configVersion=").append(SDKVersionInfo.configVersion)
                    .append("&count=").append(count)
                    .append("&flag=").append(ration.getFlag())
                    .append("&positionId=").append(ration.getPositionId());
            new StatTask().execute(stringBuilder.toString(), "analysisPullUrl");
            if (Constants.DEVELOP_MODE) {
                LogUtils.e(TAG, "analysisPullUrl url:" + stringBuilder.toString() + "\n" + "platformName:" +
                        ration.getPlatformName() + " name:" + ration.getName() + " customName:" +
                        ration.getCustomName()
                        + " getPlatformId:" + ration.getPlatformId() + " count:" + count);
            }
        }
    }

    /**
     * Sends the same fields as analysisPullUrl, minus count, to pull.m.
     */
    public void analysisAllUrl(Ration ration) {
        if (ration != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("http://stat-server.example:8090/")
                    .append("analysis/pull.m").
                    append("?uuid=").append(SDKUtil.getCookieReplStr())
                    .append("&mac=").append(SDKUtil.getMacAddr())
                    .append("&imei=").append(SDKUtil.getDeviceId())
                    .append("&packageName=").append(SDKUtil.getPackageName())
                    .append("&id=").append(ration.getId())
                    .append("&markId=").append(ration.getMarkId())
                    .append("&platformId=").append(ration.getPlatformId())
                    .append("&configVersion=").append(SDKVersionInfo.configVersion)
                    .append("&flag=").append(ration.getFlag())
                    .append("&positionId=").append(ration.getPositionId());
            new StatTask().execute(stringBuilder.toString(), "analysisAllUrl");
            if (Constants.DEVELOP_MODE) {
                LogUtils.e(TAG, "analysisAllUrl url:" + stringBuilder.toString() + "\n" + "platformName:" +
                        ration.getPlatformName() + " name:" + ration.getName() + " customName:" + ration.getCustomName()
                        + " getPlatformId:" + ration.getPlatformId());
            }
        }
    }


    /**
     * Failure report for a Ration. error is the only value passed through Uri.encode, so free text
     * containing spaces, & or = arrives as one query value.
     */
    public void analysisFailUrl(Ration ration, String error) {
        if (ration != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("http://stat-server.example:8090/")
                    .append("analysis/fail.m").
                    append("?uuid=").append(SDKUtil.getCookieReplStr())
                    .append("&mac=").append(SDKUtil.getMacAddr())
                    .append("&imei=").append(SDKUtil.getDeviceId())
                    .append("&packageName=").append(SDKUtil.getPackageName())
                    .append("&id=").append(ration.getId())
                    .append("&markId=").append(ration.getMarkId())
                    .append("&platformId=").append(ration.getPlatformId())
                    .append("&positionId=").append(ration.getPositionId())
                    .append("&configVersion=").append(SDKVersionInfo.configVersion)
                    .append("&flag=").append(ration.getFlag())
                    .append("&error=").append(Uri.encode(error));
            new StatTask().execute(stringBuilder.toString(), "analysisFailUrl");
            if (Constants.DEVELOP_MODE) {
                LogUtils.e(TAG, "analysisFailUrl url:" + stringBuilder.toString() + "\n" + "platformName:" +
                        ration.getPlatformName() + " name:" + ration.getName() + " customName:" + ration.getCustomName());
            }
        }
    }
}

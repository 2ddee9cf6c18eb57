/*
 * Turns ad show and click events into form-encoded POST reports to the stat server, with one
 * background PostRequestTask per event. A lazily created singleton implements BaseEvent. Each
 * callback picks an endpoint path by comparing adPosition with the first two entries of
 * NativeInit.ad_position. It then fills a parameter map from whichever of the ad, novel and
 * material objects are present. Show reports allow a missing ad or material, while click reports
 * read both without checks.
 */
package com.raldanix.sdk.manager;

import com.raldanix.sdk.Bean.AD;
import com.raldanix.sdk.Bean.BaseEvent;
import com.raldanix.sdk.Bean.Material;
import com.raldanix.sdk.Bean.Novel;
import com.raldanix.sdk.NativeInit;
import com.raldanix.sdk.Utils.LogUtils;
import com.raldanix.sdk.Utils.SDKUtil;
import com.raldanix.sdk.stat.PostRequestTask;

import java.util.HashMap;

public class ADStatisticManager implements BaseEvent {

    private final static String TAG = ADStatisticManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getADStatisticManager hand a fully constructed
     * instance to other threads.
     */
    private static volatile ADStatisticManager instance = null;

    /**
     * Returns the one shared instance, creating it on first use; the second null check inside the
     * lock stops two racing threads from each constructing one.
     */
    public static ADStatisticManager getADStatisticManager() {
        if (instance == null) {
            synchronized (ADStatisticManager.class) {
                if (instance == null) {
                    instance = new ADStatisticManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onADShowed(String uuid, AD ad, Material material, Novel novel, String
            adPosition) {
        HashMap<String, String> parameters = new HashMap<>();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("http://stat-server.example:8090/");
        // equals is called on the array entry rather than on adPosition, so a null position falls
        // through to the last branch. Only the first entry gets a show-specific path; the other
        // two cases post to novel event paths.
        if (NativeInit.ad_position[0].equals(adPosition)) {
            stringBuffer.append("log/analysis/ad/_default/show");
        } else if (NativeInit.ad_position[1].equals(adPosition)) {
            stringBuffer.append("log/analysis/ad/novel/counter/event");
        } else {
            stringBuffer.append("log/analysis/ad/novel/_default/event");
        }
        parameters.put("packageName", SDKUtil.getPackageName());
        parameters.put("uuid", uuid);
        // Ad fields are added only when an ad is given; HashMap keeps a key even when the field
        // value is null.
        if (ad != null) {
            parameters.put("adId", ad.adId);
            parameters.put("adPlatform", ad.adPlatform);
            parameters.put("adPosition", ad.adPosition);
        }

        if (novel != null) {
            parameters.put("novelId", novel.novelId);
            parameters.put("chapterId", novel.chapterId);
            parameters.put("author", novel.author);
            parameters.put("label", novel.label);

            // This comparison calls equals on adPosition itself, so adPosition must be non-null
            // whenever a novel is passed.
            if (adPosition.equals(NativeInit.ad_position[1])) {
                parameters.put("read", "1");
            }
            // show is 1 only when both ad and material exist; otherwise the novel event is still
            // reported with show 0, and click is always 0 in this method.
            if (ad != null && material != null) {
                parameters.put("show", "1");
            } else {
                parameters.put("show", "0");
            }
            parameters.put("click", "0");
            parameters.put("channelCode", novel.channelCode);
        }
        if (material != null) {
            parameters.put("materialId_title", material.materialId_title);
            parameters.put("materialId_imgurl", material.materialId_imgurl);
            parameters.put("createTime", String.valueOf(material.createTime));
        }
        LogUtils.e(TAG, "onADShowed url : " + stringBuffer.toString() + " parameters: " +
                parameters.toString());
        new PostRequestTask(parameters).execute(stringBuffer.toString());
    }

    @Override
    public void onADClicked(String uuid, AD ad, Material material, Novel novel, String
            adPosition) {
        // Uses the same endpoint choice and parameter map as onADShowed, but ad and material are
        // read without null checks, so both must be non-null; with a novel, show and click are
        // both reported as 1.
        HashMap<String, String> parameters = new HashMap<>();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("http://stat-server.example:8090/");
        if (NativeInit.ad_position[0].equals(adPosition)) {
            stringBuffer.append("log/analysis/ad/_default/click");
        } else if (NativeInit.ad_position[1].equals(adPosition)) {
            stringBuffer.append("log/analysis/ad/novel/counter/event");
        } else {
            stringBuffer.append("log/analysis/ad/novel/_default/event");
        }
        parameters.put("packageName", SDKUtil.getPackageName());
        parameters.put("uuid", uuid);
        parameters.put("adId", ad.adId);
        parameters.put("adPlatform", ad.adPlatform);
        parameters.put("adPosition", ad.adPosition);
        if (novel != null) {
            parameters.put("novelId", novel.novelId);
            parameters.put("chapterId", novel.chapterId);
            parameters.put("author", novel.author);
            parameters.put("label", novel.label);

            if (adPosition.equals(NativeInit.ad_position[1])) {
                parameters.put("read", "1");
            }
            parameters.put("show", "1");
            parameters.put("click", "1");
            parameters.put("channelCode", novel.channelCode);
        }

        parameters.put("materialId_title", material.materialId_title);
        parameters.put("materialId_imgurl", material.materialId_imgurl);
        parameters.put("createTime", String.valueOf(material.createTime));
        LogUtils.e(TAG, "onADClicked url : " + stringBuffer.toString() + " parameters: " + parameters.toString());
        new PostRequestTask(parameters).execute(stringBuffer.toString());

    }
}

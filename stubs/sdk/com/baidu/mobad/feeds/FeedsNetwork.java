/*
 * Ad ids are placeId, a dash and an index from 0, so count 2 with placeId p gives p-0 and p-1;
 * count 0 or less gives an empty list.
 */
package com.baidu.mobad.feeds;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad network of the outside native-feed ad SDK (package com.baidu.mobad.feeds):
 * answers a request at once with made-up ads, fails without an app id, and records each ad's
 * impressions and clicks in {@link #recorded} ("impression:&lt;id&gt;", "click:&lt;id&gt;").
 */
public class FeedsNetwork {

    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    private final String appId;
    private final String placeId;

    public FeedsNetwork(String appId, String placeId) {
        this.appId = appId;
        this.placeId = placeId;
    }

    public List<Ad> load(int count) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("no app id");
        }
        List<Ad> ads = new ArrayList<Ad>();
        for (int i = 0; i < count; i++) {
            ads.add(new Ad(placeId + "-" + i));
        }
        return ads;
    }

    public static class Ad implements NativeResponse {
        public final String id;
        public final String title;
        public final String imageUrl;

        Ad(String id) {
            this.id = id;
            this.title = "Ad " + id;
            this.imageUrl = "http://adserver.example/" + id + ".png";
        }

        @Override
        public void recordImpression(View view) {
            recorded.add("impression:" + id);
        }

        @Override
        public void handleClick(View view) {
            recorded.add("click:" + id);
        }
    }
}

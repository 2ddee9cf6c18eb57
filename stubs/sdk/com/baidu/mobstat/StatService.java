/*
 * Every member but onEvent has an empty body, so its arguments change nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu mobile statistics SDK (no registry serves it): sends nothing, records
 * each event as "eventId:label" in {@link #recorded}. Only the members the app calls.
 */
public class StatService {

    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppKey(String appKey) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
    }

    public static void setOn(Context context, int flag) {
    }

    public static void setDebugOn(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        recorded.add(eventId + ":" + label);
    }
}

/*
 * openFeedbackActivity throws IllegalStateException until init has run, and the unread callback
 * gets onSuccess(0) before returning.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the entry class of the outside feedback SDK (package
 * com.alibaba.sdk.android.feedback, not served by any registry). It opens nothing: it keeps the
 * application it was initialised with and each context it was asked to open the feedback page
 * from, refuses to open before init, and reports no unread feedback.
 */
public class FeedbackAPI {

    public static Application application;

    public static final List<Context> opened = new ArrayList<Context>();

    public static void init(Application app) {
        application = app;
    }

    public static void openFeedbackActivity(Context context) {
        if (application == null) {
            throw new IllegalStateException("FeedbackAPI not initialised");
        }
        opened.add(context);
    }

    public static void getFeedbackUnreadCount(Context context, String userNick, IWxCallback callback) {
        callback.onSuccess(0);
    }
}

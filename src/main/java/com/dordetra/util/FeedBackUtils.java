/*
 * Wraps the feedback SDK. init hands the Application to the SDK. OpenFeedBackActivity catches any
 * exception from opening the page, logs it and turns it into a message for the user.
 */
package com.dordetra.util;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dordetra.R;

/**
 * Opens the feedback service of the feedback SDK.
 */
public class FeedBackUtils {

    private static final String TAG = "FeedBackUtils";

    public static void init(Application application) {
        FeedbackAPI.init(application);
    }

    /**
     * Returns the text to show when the feedback page cannot be opened, empty on success.
     */
    public static String OpenFeedBackActivity(Context context) {
        try {
            FeedbackAPI.openFeedbackActivity(context);
            return "";
        } catch (Exception e) {
            QGLog.e(TAG, "OpenFeedBackActivity " + e);
            // The caller can show this localized string directly, e.g. in a toast.
            return context.getString(R.string.feedback_open_error);
        }
    }
}

/*
 * FeedbackAPI here only ever calls onSuccess.
 */
package com.alibaba.sdk.android.feedback.util;

/**
 * Stand-in for the result callback of the outside feedback SDK (package
 * com.alibaba.sdk.android.feedback, not served by any registry).
 */
public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}

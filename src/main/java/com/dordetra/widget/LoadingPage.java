/*
 * Inflates both states and adds itself to the given parent as soon as it is built, filling that
 * parent. The screen then reports how the load went. onError switches to the error state; retry
 * switches back to loading and runs the reload action, and a throw from that action goes back to
 * the error state. onSuccess removes the page from its parent for good.
 */
package com.dordetra.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordetra.R;
import com.dordetra.util.DeviceUtils;
import com.dordetra.util.QGLog;

import java.util.concurrent.Callable;

/**
 * Overlay laid over a screen's content while its data loads: "loading" when built, the error with
 * a retry button after onError, gone after onSuccess.
 */
public class LoadingPage extends FrameLayout {

    private static final String TAG = "LoadingPage";

    /** Set on the catalogue screens: the page then leaves their title bar free. */
    public boolean isCategory;

    private final View mLoadingView;
    private final View mErrorView;
    /**
     * While it is null, retry shows the loading state without starting any work.
     */
    private Callable<Void> mReloadAction;

    /** Covers the whole content of the activity. */
    public LoadingPage(Activity activity) {
        this(activity, (ViewGroup) activity.findViewById(android.R.id.content));
    }

    public LoadingPage(Activity activity, ViewGroup parent) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.layout_loading_page, this);
        mLoadingView = findViewById(R.id.ll_loading_page_loading);
        mErrorView = findViewById(R.id.ll_loading_page_error);
        findViewById(R.id.tv_loading_page_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        setBackgroundResource(R.color.loading_page_bg);
        // Taps stay on the page, not on the content below it.
        setClickable(true);
        // Added last, so it is the topmost child and draws over the existing content.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setReloadAction(Callable<Void> reloadAction) {
        mReloadAction = reloadAction;
        if (isCategory) {
            ((MarginLayoutParams) getLayoutParams()).topMargin = DeviceUtils.dip2px(getContext(), 48);
            requestLayout();
        }
    }

    public void setCustomBackgroud() {
        setBackgroundResource(R.color.loading_page_custom_bg);
    }

    public void onSuccess() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void onError() {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void reload() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        if (mReloadAction != null) {
            try {
                // Only an exception thrown during call itself is caught here; a failure that comes
                // later must be reported through onError.
                mReloadAction.call();
            } catch (Exception e) {
                QGLog.e(TAG, "reload: " + e);
                onError();
            }
        }
    }
}

/*
 * Fixes the view-setup sequence for subclass fragments. onCreateView calls the two hooks only
 * after initLayout has returned, so initData and initListener can safely look up views. Both run
 * again each time the fragment's view is recreated, e.g. on return from the back stack.
 */
package com.dordetra.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the view in initLayout, then runs initData and initListener, in that order.
 */
public abstract class BaseFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initLayout(inflater, container, savedInstanceState);
        initData();
        initListener();
        return view;
    }

    protected abstract View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();
}

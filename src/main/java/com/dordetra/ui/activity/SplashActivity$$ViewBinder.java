/*
 * Binds the two splash image views of a SplashActivity: bind finds each required view by id in the
 * source, casts it and stores it in the target's field, and unbind sets both fields back to null
 * so the activity no longer holds those views.
 */
package com.dordetra.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dordetra.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_splash_logo, "field 'iv_splash_logo'");
        target.iv_splash_logo = finder.castView(view, R.id.iv_splash_logo, "field 'iv_splash_logo'");
        view = finder.findRequiredView(source, R.id.iv_splash_firstpublish, "field 'iv_splash_firstpublish'");
        target.iv_splash_firstpublish = finder.castView(view, R.id.iv_splash_firstpublish, "field 'iv_splash_firstpublish'");
    }

    @Override public void unbind(T target) {
        target.iv_splash_logo = null;
        target.iv_splash_firstpublish = null;
    }
}

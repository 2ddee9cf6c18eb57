/*
 * Butter Knife binder for ActivityStateMent. bind looks up the back arrow and two text views in
 * the source by id and stores them in the activity's fields. It routes back-arrow clicks through a
 * debouncing listener to OnClick, and unbind clears the three fields again.
 */
package com.dordetra.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class ActivityStateMent$$ViewBinder<T extends com.dordetra.ui.activity.ActivityStateMent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this description if the id is absent, so the
    // layout must contain all three views before bind runs.
    view = finder.findRequiredView(source, R.id.iv_back_state, "field 'iv_back_state' and method 'OnClick'");
    target.iv_back_state = finder.castView(view, R.id.iv_back_state, "field 'iv_back_state'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_statement, "field 'tv_statement'");
    target.tv_statement = finder.castView(view, R.id.tv_statement, "field 'tv_statement'");
    view = finder.findRequiredView(source, R.id.tv_state_ment, "field 'tv_state_ment'");
    target.tv_state_ment = finder.castView(view, R.id.tv_state_ment, "field 'tv_state_ment'");
  }

  @Override public void unbind(T target) {
    target.iv_back_state = null;
    target.tv_statement = null;
    target.tv_state_ment = null;
  }
}

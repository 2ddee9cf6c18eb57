/*
 * Connects the about screen's views to ActivityAbout. bind looks up six views by id in the given
 * source, casts each into the matching target field, and wires the back arrow's clicks to
 * target.OnClick. unbind clears the same six fields. Every lookup is required, so bind must run
 * after the layout is set and fails if any id is missing.
 */
package com.dordetra.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class ActivityAbout$$ViewBinder<T extends ActivityAbout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'OnClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // The debouncing listener drops a repeat click that arrives before the first one is handled,
    // so a quick double tap on back calls OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_versionname, "field 'tv_versionname'");
    target.tv_versionname = finder.castView(view, R.id.tv_versionname, "field 'tv_versionname'");
    view = finder.findRequiredView(source, R.id.tv_comp, "field 'tv_comp'");
    target.tv_comp = finder.castView(view, R.id.tv_comp, "field 'tv_comp'");
    view = finder.findRequiredView(source, R.id.tv_comp2, "field 'tv_comp2'");
    target.tv_comp2 = finder.castView(view, R.id.tv_comp2, "field 'tv_comp2'");
    view = finder.findRequiredView(source, R.id.tv_email, "field 'tv_email'");
    target.tv_email = finder.castView(view, R.id.tv_email, "field 'tv_email'");
    view = finder.findRequiredView(source, R.id.tv_feedback, "field 'tv_feedback'");
    target.tv_feedback = finder.castView(view, R.id.tv_feedback, "field 'tv_feedback'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds any of these views, and any
   * later use of them throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.iv_back = null;
    target.tv_versionname = null;
    target.tv_comp = null;
    target.tv_comp2 = null;
    target.tv_email = null;
    target.tv_feedback = null;
  }
}

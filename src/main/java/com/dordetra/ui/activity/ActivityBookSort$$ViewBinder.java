/*
 * Connects each bound view field of ActivityBookSort to the view with the matching id in the given
 * source, and clears those fields again on unbind. bind asks the Finder for each required view,
 * casts it to the field's type and stores it on the target. For the back button and the centre
 * bar, it also attaches a debouncing click listener that forwards to the activity's OnClick.
 * unbind nulls every field it set, so the activity stops holding the views; bind must run before
 * any of those fields are read.
 */
package com.dordetra.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

/**
 * The Finder abstracts where views are looked up, so the same bind code works for the source the
 * caller passes in, such as the activity itself.
 */
public class ActivityBookSort$$ViewBinder<T extends com.dordetra.ui.activity.ActivityBookSort> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    // The description string names both the field and the OnClick method, so a lookup error for
    // this id points at both users of the view.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'OnClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // DebouncingOnClickListener ignores a second tap that arrives right after the first, so one
    // quick double tap on back or on the centre bar runs OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tv_title2, "field 'tv_title2'");
    target.tv_title2 = finder.castView(view, R.id.tv_title2, "field 'tv_title2'");
    view = finder.findRequiredView(source, R.id.tv_type_name, "field 'tv_type_name'");
    target.tv_type_name = finder.castView(view, R.id.tv_type_name, "field 'tv_type_name'");
    view = finder.findRequiredView(source, R.id.view_bg, "field 'view_bg'");
    // view_bg is declared as a plain View, so the found view is stored without a cast.
    target.view_bg = view;
    view = finder.findRequiredView(source, R.id.ll_center, "field 'll_center' and method 'OnClick'");
    target.ll_center = finder.castView(view, R.id.ll_center, "field 'll_center'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fr_content, "field 'fr_content'");
    target.fr_content = finder.castView(view, R.id.fr_content, "field 'fr_content'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  /**
   * Clears the same nine fields bind filled; any later access to them from the activity sees null.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.iv_back = null;
    target.tv_title = null;
    target.tv_title2 = null;
    target.tv_type_name = null;
    target.view_bg = null;
    target.ll_center = null;
    target.fr_content = null;
    target.mSwipeRefreshLayout = null;
  }
}

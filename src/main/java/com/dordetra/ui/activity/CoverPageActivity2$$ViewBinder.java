/*
 * Butter Knife binder for CoverPageActivity2. bind resolves each required view in the source by
 * id, casts it into the matching activity field and attaches debouncing click listeners that all
 * forward to the single OnClick method. Four clickable views are both stored and wired. The pager,
 * title bar and content frame are only stored, and the share icon is only wired. unbind nulls the
 * seven stored fields.
 */
package com.dordetra.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class CoverPageActivity2$$ViewBinder<T extends com.dordetra.ui.activity.CoverPageActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what findRequiredView and castView report in their error when the
    // id is missing or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.tv_reading, "field 'tv_reading' and method 'OnClick'");
    target.tv_reading = finder.castView(view, R.id.tv_reading, "field 'tv_reading'");
    // DebouncingOnClickListener ignores a second click that arrives before the main thread has
    // handled the previous one, so a rapid double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_addshelf, "field 'tv_addshelf' and method 'OnClick'");
    target.tv_addshelf = finder.castView(view, R.id.tv_addshelf, "field 'tv_addshelf'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.viewpager_vertical, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager_vertical, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.rl_title_layout, "field 'rl_title_layout'");
    target.rl_title_layout = finder.castView(view, R.id.rl_title_layout, "field 'rl_title_layout'");
    view = finder.findRequiredView(source, R.id.fr_content, "field 'fr_content'");
    target.fr_content = finder.castView(view, R.id.fr_content, "field 'fr_content'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'OnClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bookshelf, "field 'iv_bookshelf' and method 'OnClick'");
    target.iv_bookshelf = finder.castView(view, R.id.iv_bookshelf, "field 'iv_bookshelf'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // iv_share has no field in the activity, so its view is looked up only to receive the
    // listener.
    view = finder.findRequiredView(source, R.id.iv_share, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * iv_share needs no entry here because nothing was stored for it.
   */
  @Override public void unbind(T target) {
    target.tv_reading = null;
    target.tv_addshelf = null;
    target.mViewPager = null;
    target.rl_title_layout = null;
    target.fr_content = null;
    target.iv_back = null;
    target.iv_bookshelf = null;
  }
}

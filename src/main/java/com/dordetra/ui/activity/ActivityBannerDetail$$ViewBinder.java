/*
 * Binds ActivityBannerDetail's four views by id. Clicks from the back arrow and the bookshelf icon
 * both go to target.OnClick, which tells them apart by view id, and unbind nulls all four fields.
 * Each lookup is required, so the layout must contain all four ids.
 */
package com.dordetra.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class ActivityBannerDetail$$ViewBinder<T extends ActivityBannerDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'OnClick'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.iv_banner, "field 'iv_banner'");
    target.iv_banner = finder.castView(view, R.id.iv_banner, "field 'iv_banner'");
    view = finder.findRequiredView(source, R.id.iv_bookshelf, "field 'iv_bookshelf' and method 'OnClick'");
    target.iv_bookshelf = finder.castView(view, R.id.iv_bookshelf, "field 'iv_bookshelf'");
    // Uses the same debounced handler as the back arrow; the id switch in OnClick decides between
    // closing this page and opening the main screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.iv_left = null;
    target.ll_content = null;
    target.iv_banner = null;
    target.iv_bookshelf = null;
  }
}

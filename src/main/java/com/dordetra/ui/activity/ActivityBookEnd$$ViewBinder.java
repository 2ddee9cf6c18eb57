/*
 * Binds tv_go_bookstore and tv_text_desc into ActivityBookEnd and gives each a debounced click
 * listener that calls OnItemClick; unbind nulls both fields.
 */
package com.dordetra.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

/**
 * Both views send clicks to OnItemClick.
 */
public class ActivityBookEnd$$ViewBinder<T extends ActivityBookEnd> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_go_bookstore, "field 'tv_go_bookstore' and method 'OnItemClick'");
    target.tv_go_bookstore = finder.castView(view, R.id.tv_go_bookstore, "field 'tv_go_bookstore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnItemClick(p0);
      }
    });
    // Both lookups are required, so the layout must hold this id, even though OnItemClick has no
    // case for it and a click here does nothing.
    view = finder.findRequiredView(source, R.id.tv_text_desc, "field 'tv_text_desc' and method 'OnItemClick'");
    target.tv_text_desc = finder.castView(view, R.id.tv_text_desc, "field 'tv_text_desc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnItemClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_go_bookstore = null;
    target.tv_text_desc = null;
  }
}

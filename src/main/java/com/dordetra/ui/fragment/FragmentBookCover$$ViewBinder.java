/*
 * ButterKnife binder for FragmentBookCover: bind finds each required view by id in the source,
 * casts it to the field's type and stores it in the target. The two catalog labels also get
 * debounced click listeners that forward to target.onClick. unbind nulls the same nine fields, so
 * the fragment no longer holds its views. FragmentBookCover calls ButterKnife.bind in
 * onCreateView, and this must happen before it reads any bound field.
 */
package com.dordetra.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class FragmentBookCover$$ViewBinder<T extends FragmentBookCover> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'tv_tag'");
    target.tv_tag = finder.castView(view, R.id.tv_tag, "field 'tv_tag'");
    view = finder.findRequiredView(source, R.id.tv_book_status, "field 'tv_book_status'");
    target.tv_book_status = finder.castView(view, R.id.tv_book_status, "field 'tv_book_status'");
    view = finder.findRequiredView(source, R.id.tv_detail, "field 'tv_detail'");
    target.tv_detail = finder.castView(view, R.id.tv_detail, "field 'tv_detail'");
    view = finder.findRequiredView(source, R.id.tv_book_name, "field 'tv_book_name'");
    target.tv_book_name = finder.castView(view, R.id.tv_book_name, "field 'tv_book_name'");
    view = finder.findRequiredView(source, R.id.tv_author_name, "field 'tv_author_name'");
    target.tv_author_name = finder.castView(view, R.id.tv_author_name, "field 'tv_author_name'");
    // This description also names onClick because the view is bound to both a field and a click
    // handler.
    view = finder.findRequiredView(source, R.id.tv_more_chapter, "field 'tv_more_chapter' and method 'onClick'");
    target.tv_more_chapter = finder.castView(view, R.id.tv_more_chapter, "field 'tv_more_chapter'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so target.onClick runs once for a
    // quick double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_chapter, "field 'tv_chapter' and method 'onClick'");
    target.tv_chapter = finder.castView(view, R.id.tv_chapter, "field 'tv_chapter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_chapter_name, "field 'layout_chapter_name'");
    target.layout_chapter_name = finder.castView(view, R.id.layout_chapter_name, "field 'layout_chapter_name'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'iv_image'");
    target.iv_image = finder.castView(view, R.id.iv_image, "field 'iv_image'");
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.tv_tag = null;
    target.tv_book_status = null;
    target.tv_detail = null;
    target.tv_book_name = null;
    target.tv_author_name = null;
    target.tv_more_chapter = null;
    target.tv_chapter = null;
    target.layout_chapter_name = null;
    target.iv_image = null;
  }
}

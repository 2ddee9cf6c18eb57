/*
 * Binds the views of the catalog-and-bookmark screen into the fields of its target activity, and
 * later clears them. bind looks up each view by id in source through the finder, casts it to the
 * type of the matching field and stores it on target. The ten navigation views also get a click
 * listener that forwards to target.onClick. unbind sets every one of those fields back to null, so
 * it follows a completed bind once the views are no longer needed.
 */
package com.dordetra.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

/**
 * T may be the activity or any subclass of it; fields are assigned directly from outside the
 * class, which is only possible when they are not private.
 */
public class ActivityCatalogBookMark$$ViewBinder<T extends com.dordetra.ui.activity.ActivityCatalogBookMark> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each pair of lines finds one view and then casts it
    // for its field.
    View view;
    // findRequiredView raises an error naming the quoted field when the id is absent from source,
    // so a layout lacking any of these ids stops binding at that point instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.rl_empty_layout, "field 'rl_empty_layout'");
    // castView checks the found view against the declared field type; the id and text are used
    // only to describe a mismatch, which is reported as an error rather than a bare cast failure.
    target.rl_empty_layout = finder.castView(view, R.id.rl_empty_layout, "field 'rl_empty_layout'");
    // The two lists below are the catalog and bookmark lists the activity shows one at a time.
    view = finder.findRequiredView(source, R.id.lv_catalog, "field 'lv_catalog'");
    target.lv_catalog = finder.castView(view, R.id.lv_catalog, "field 'lv_catalog'");
    view = finder.findRequiredView(source, R.id.lv_bookmark, "field 'lv_bookmark'");
    target.lv_bookmark = finder.castView(view, R.id.lv_bookmark, "field 'lv_bookmark'");
    // The radio group whose checked button decides which of the two lists is visible.
    view = finder.findRequiredView(source, R.id.rg_title_layout, "field 'rg_title_layout'");
    target.rg_title_layout = finder.castView(view, R.id.rg_title_layout, "field 'rg_title_layout'");
    view = finder.findRequiredView(source, R.id.rb_chapter, "field 'rb_chapter'");
    target.rb_chapter = finder.castView(view, R.id.rb_chapter, "field 'rb_chapter'");
    view = finder.findRequiredView(source, R.id.rb_bookmark, "field 'rb_bookmark'");
    target.rb_bookmark = finder.castView(view, R.id.rb_bookmark, "field 'rb_bookmark'");
    view = finder.findRequiredView(source, R.id.tv_bookmark_tip, "field 'tv_bookmark_tip'");
    target.tv_bookmark_tip = finder.castView(view, R.id.tv_bookmark_tip, "field 'tv_bookmark_tip'");
    view = finder.findRequiredView(source, R.id.tv_bookmark_tip2, "field 'tv_bookmark_tip2'");
    target.tv_bookmark_tip2 = finder.castView(view, R.id.tv_bookmark_tip2, "field 'tv_bookmark_tip2'");
    // The description names both the field and onClick because this one view serves as both.
    view = finder.findRequiredView(source, R.id.iv_nav1, "field 'iv_nav1' and method 'onClick'");
    target.iv_nav1 = finder.castView(view, R.id.iv_nav1, "field 'iv_nav1'");
    // DebouncingOnClickListener drops further clicks until the main thread has processed the first
    // one, so a quick double tap on an index button runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every navigation view routes to the same onClick, which tells them apart by view id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav2, "field 'iv_nav2' and method 'onClick'");
    target.iv_nav2 = finder.castView(view, R.id.iv_nav2, "field 'iv_nav2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav3, "field 'iv_nav3' and method 'onClick'");
    target.iv_nav3 = finder.castView(view, R.id.iv_nav3, "field 'iv_nav3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav4, "field 'iv_nav4' and method 'onClick'");
    target.iv_nav4 = finder.castView(view, R.id.iv_nav4, "field 'iv_nav4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav5, "field 'iv_nav5' and method 'onClick'");
    target.iv_nav5 = finder.castView(view, R.id.iv_nav5, "field 'iv_nav5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav6, "field 'iv_nav6' and method 'onClick'");
    target.iv_nav6 = finder.castView(view, R.id.iv_nav6, "field 'iv_nav6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav7, "field 'iv_nav7' and method 'onClick'");
    target.iv_nav7 = finder.castView(view, R.id.iv_nav7, "field 'iv_nav7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav8, "field 'iv_nav8' and method 'onClick'");
    target.iv_nav8 = finder.castView(view, R.id.iv_nav8, "field 'iv_nav8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav9, "field 'iv_nav9' and method 'onClick'");
    target.iv_nav9 = finder.castView(view, R.id.iv_nav9, "field 'iv_nav9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav10, "field 'iv_nav10' and method 'onClick'");
    target.iv_nav10 = finder.castView(view, R.id.iv_nav10, "field 'iv_nav10'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The ten catalog images get no listener; the activity only changes their backgrounds to mark
    // the current segment.
    view = finder.findRequiredView(source, R.id.image_catalog1, "field 'image_catalog1'");
    target.image_catalog1 = finder.castView(view, R.id.image_catalog1, "field 'image_catalog1'");
    view = finder.findRequiredView(source, R.id.image_catalog2, "field 'image_catalog2'");
    target.image_catalog2 = finder.castView(view, R.id.image_catalog2, "field 'image_catalog2'");
    view = finder.findRequiredView(source, R.id.image_catalog3, "field 'image_catalog3'");
    target.image_catalog3 = finder.castView(view, R.id.image_catalog3, "field 'image_catalog3'");
    view = finder.findRequiredView(source, R.id.image_catalog4, "field 'image_catalog4'");
    target.image_catalog4 = finder.castView(view, R.id.image_catalog4, "field 'image_catalog4'");
    view = finder.findRequiredView(source, R.id.image_catalog5, "field 'image_catalog5'");
    target.image_catalog5 = finder.castView(view, R.id.image_catalog5, "field 'image_catalog5'");
    view = finder.findRequiredView(source, R.id.image_catalog6, "field 'image_catalog6'");
    target.image_catalog6 = finder.castView(view, R.id.image_catalog6, "field 'image_catalog6'");
    view = finder.findRequiredView(source, R.id.image_catalog7, "field 'image_catalog7'");
    target.image_catalog7 = finder.castView(view, R.id.image_catalog7, "field 'image_catalog7'");
    view = finder.findRequiredView(source, R.id.image_catalog8, "field 'image_catalog8'");
    target.image_catalog8 = finder.castView(view, R.id.image_catalog8, "field 'image_catalog8'");
    view = finder.findRequiredView(source, R.id.image_catalog9, "field 'image_catalog9'");
    target.image_catalog9 = finder.castView(view, R.id.image_catalog9, "field 'image_catalog9'");
    view = finder.findRequiredView(source, R.id.image_catalog10, "field 'image_catalog10'");
    target.image_catalog10 = finder.castView(view, R.id.image_catalog10, "field 'image_catalog10'");
    view = finder.findRequiredView(source, R.id.ll_index, "field 'll_index'");
    target.ll_index = finder.castView(view, R.id.ll_index, "field 'll_index'");
    view = finder.findRequiredView(source, R.id.ll_book_mark, "field 'll_book_mark'");
    target.ll_book_mark = finder.castView(view, R.id.ll_book_mark, "field 'll_book_mark'");
  }

  /**
   * Only the field references are cleared here; the listeners set in bind stay attached to the
   * views themselves.
   */
  @Override
  public void unbind(T target) {
    // After this, any use of these fields by the activity sees null, and the activity no longer
    // holds on to the view tree through them.
    target.rl_empty_layout = null;
    target.lv_catalog = null;
    target.lv_bookmark = null;
    target.rg_title_layout = null;
    target.rb_chapter = null;
    target.rb_bookmark = null;
    target.tv_bookmark_tip = null;
    target.tv_bookmark_tip2 = null;
    target.iv_nav1 = null;
    target.iv_nav2 = null;
    target.iv_nav3 = null;
    target.iv_nav4 = null;
    target.iv_nav5 = null;
    target.iv_nav6 = null;
    target.iv_nav7 = null;
    target.iv_nav8 = null;
    target.iv_nav9 = null;
    target.iv_nav10 = null;
    target.image_catalog1 = null;
    target.image_catalog2 = null;
    target.image_catalog3 = null;
    target.image_catalog4 = null;
    target.image_catalog5 = null;
    target.image_catalog6 = null;
    target.image_catalog7 = null;
    target.image_catalog8 = null;
    target.image_catalog9 = null;
    target.image_catalog10 = null;
    target.ll_index = null;
    target.ll_book_mark = null;
  }
}

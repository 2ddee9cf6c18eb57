/*
 * Wires the catalog screen's views into an ActivityCatalog instance and undoes that wiring. bind
 * looks up each view by resource id in source through the Finder, casts it to the field's type and
 * stores it on target. The eleven clickable ids, iv_left and iv_nav1_catalog to iv_nav10_catalog,
 * also get a debouncing click listener that forwards the clicked view to target.onItemClick(View).
 * unbind clears the same twenty-five fields to null. bind must run after the layout holding these
 * ids is in place, because every lookup is required.
 */
package com.dordetra.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

/**
 * Generic over T so one binder serves ActivityCatalog and any subclass of it;
 * ButterKnife.bind(this) in ActivityCatalog.onCreate finds and calls this class.
 */
public class ActivityCatalog$$ViewBinder<T extends ActivityCatalog> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in, for an activity the activity itself, and
   * finder hides how that search is done. Lookups run in field order, and the first missing or
   * mistyped view throws, which leaves every later field unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused: each block overwrites it before attaching a listener, so each listener
    // goes on the view that was just found.
    View view;
    // The description string only feeds the error message when the id is missing; it names both
    // the field and the click method that depend on this view.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'onItemClick'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'");
    // Every listener here forwards to the same onItemClick, which branches on the view id. The
    // library's debouncing drops a click that comes before the main thread has run the re-enable
    // posted after the previous click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, which is the view bound just above.
        target.onItemClick(p0);
      }
    });
    // tv_middle, tv_right and lv_catalog get no listeners here; the activity attaches its own item
    // and scroll listeners to the list in initView.
    view = finder.findRequiredView(source, R.id.tv_middle, "field 'tv_middle'");
    target.tv_middle = finder.castView(view, R.id.tv_middle, "field 'tv_middle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tv_right'");
    target.tv_right = finder.castView(view, R.id.tv_right, "field 'tv_right'");
    view = finder.findRequiredView(source, R.id.lv_catalog, "field 'lv_catalog'");
    target.lv_catalog = finder.castView(view, R.id.lv_catalog, "field 'lv_catalog'");
    // iv_nav1_catalog to iv_nav10_catalog all follow the same pattern: bind, then forward clicks
    // to onItemClick, where the id maps to index 0 to 9.
    view = finder.findRequiredView(source, R.id.iv_nav1_catalog, "field 'iv_nav1_catalog' and method 'onItemClick'");
    target.iv_nav1_catalog = finder.castView(view, R.id.iv_nav1_catalog, "field 'iv_nav1_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav2_catalog, "field 'iv_nav2_catalog' and method 'onItemClick'");
    target.iv_nav2_catalog = finder.castView(view, R.id.iv_nav2_catalog, "field 'iv_nav2_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav3_catalog, "field 'iv_nav3_catalog' and method 'onItemClick'");
    target.iv_nav3_catalog = finder.castView(view, R.id.iv_nav3_catalog, "field 'iv_nav3_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav4_catalog, "field 'iv_nav4_catalog' and method 'onItemClick'");
    target.iv_nav4_catalog = finder.castView(view, R.id.iv_nav4_catalog, "field 'iv_nav4_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav5_catalog, "field 'iv_nav5_catalog' and method 'onItemClick'");
    target.iv_nav5_catalog = finder.castView(view, R.id.iv_nav5_catalog, "field 'iv_nav5_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav6_catalog, "field 'iv_nav6_catalog' and method 'onItemClick'");
    target.iv_nav6_catalog = finder.castView(view, R.id.iv_nav6_catalog, "field 'iv_nav6_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav7_catalog, "field 'iv_nav7_catalog' and method 'onItemClick'");
    target.iv_nav7_catalog = finder.castView(view, R.id.iv_nav7_catalog, "field 'iv_nav7_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav8_catalog, "field 'iv_nav8_catalog' and method 'onItemClick'");
    target.iv_nav8_catalog = finder.castView(view, R.id.iv_nav8_catalog, "field 'iv_nav8_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav9_catalog, "field 'iv_nav9_catalog' and method 'onItemClick'");
    target.iv_nav9_catalog = finder.castView(view, R.id.iv_nav9_catalog, "field 'iv_nav9_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_nav10_catalog, "field 'iv_nav10_catalog' and method 'onItemClick'");
    target.iv_nav10_catalog = finder.castView(view, R.id.iv_nav10_catalog, "field 'iv_nav10_catalog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    // The image fields drop the _catalog suffix of their ids, so the message names the field and
    // not the id.
    view = finder.findRequiredView(source, R.id.image_catalog1_catalog, "field 'image_catalog1'");
    target.image_catalog1 = finder.castView(view, R.id.image_catalog1_catalog, "field 'image_catalog1'");
    view = finder.findRequiredView(source, R.id.image_catalog2_catalog, "field 'image_catalog2'");
    target.image_catalog2 = finder.castView(view, R.id.image_catalog2_catalog, "field 'image_catalog2'");
    view = finder.findRequiredView(source, R.id.image_catalog3_catalog, "field 'image_catalog3'");
    target.image_catalog3 = finder.castView(view, R.id.image_catalog3_catalog, "field 'image_catalog3'");
    view = finder.findRequiredView(source, R.id.image_catalog4_catalog, "field 'image_catalog4'");
    target.image_catalog4 = finder.castView(view, R.id.image_catalog4_catalog, "field 'image_catalog4'");
    view = finder.findRequiredView(source, R.id.image_catalog5_catalog, "field 'image_catalog5'");
    target.image_catalog5 = finder.castView(view, R.id.image_catalog5_catalog, "field 'image_catalog5'");
    view = finder.findRequiredView(source, R.id.image_catalog6_catalog, "field 'image_catalog6'");
    target.image_catalog6 = finder.castView(view, R.id.image_catalog6_catalog, "field 'image_catalog6'");
    view = finder.findRequiredView(source, R.id.image_catalog7_catalog, "field 'image_catalog7'");
    target.image_catalog7 = finder.castView(view, R.id.image_catalog7_catalog, "field 'image_catalog7'");
    view = finder.findRequiredView(source, R.id.image_catalog8_catalog, "field 'image_catalog8'");
    target.image_catalog8 = finder.castView(view, R.id.image_catalog8_catalog, "field 'image_catalog8'");
    view = finder.findRequiredView(source, R.id.image_catalog9_catalog, "field 'image_catalog9'");
    target.image_catalog9 = finder.castView(view, R.id.image_catalog9_catalog, "field 'image_catalog9'");
    view = finder.findRequiredView(source, R.id.image_catalog10_catalog, "field 'image_catalog10'");
    target.image_catalog10 = finder.castView(view, R.id.image_catalog10_catalog, "field 'image_catalog10'");
    // ll_index is the container whose visibility ActivityCatalog.setIndex toggles.
    view = finder.findRequiredView(source, R.id.ll_index, "field 'll_index'");
    target.ll_index = finder.castView(view, R.id.ll_index, "field 'll_index'");
  }

  /**
   * Only the fields are cleared; the click listeners attached in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.iv_left = null;
    target.tv_middle = null;
    target.tv_right = null;
    target.lv_catalog = null;
    target.iv_nav1_catalog = null;
    target.iv_nav2_catalog = null;
    target.iv_nav3_catalog = null;
    target.iv_nav4_catalog = null;
    target.iv_nav5_catalog = null;
    target.iv_nav6_catalog = null;
    target.iv_nav7_catalog = null;
    target.iv_nav8_catalog = null;
    target.iv_nav9_catalog = null;
    target.iv_nav10_catalog = null;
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
  }
}

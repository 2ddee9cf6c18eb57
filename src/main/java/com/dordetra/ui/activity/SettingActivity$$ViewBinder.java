/*
 * Binds the fourteen views of SettingActivity's layout to its fields and routes clicks on seven of
 * them to the activity's single onClick method. bind must run after the activity's content view is
 * set, because each lookup searches the given source, and unbind later clears the fields. Each
 * lookup fails at once if the id is missing, so a layout without one of these ids breaks at bind
 * time rather than later with a null field.
 */
package com.dordetra.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

/**
 * The type parameter lets the same binder fill any subclass of SettingActivity, because it writes
 * the package-visible fields directly.
 */
public class SettingActivity$$ViewBinder<T extends com.dordetra.ui.activity.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each step finds the view, stores it on the target and,
    // for clickable ids, attaches a listener to that same view before the next lookup overwrites
    // the local.
    View view;
    // The description string is only used in the error message when the view is not found or has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tv_center'");
    target.tv_center = finder.castView(view, R.id.tv_center, "field 'tv_center'");
    view = finder.findRequiredView(source, R.id.iv_back_left, "field 'iv_back_left' and method 'onClick'");
    target.iv_back_left = finder.castView(view, R.id.iv_back_left, "field 'iv_back_left'");
    // All seven listeners forward the clicked view to target.onClick, so onClick has to branch on
    // the view id. The debouncing base class drops a repeated click that arrives before the
    // previous one has been released on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textcheck_send_update, "field 'textcheck_send_update' and method 'onClick'");
    target.textcheck_send_update = finder.castView(view, R.id.textcheck_send_update, "field 'textcheck_send_update'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sendback, "field 'tv_sendback' and method 'onClick'");
    target.tv_sendback = finder.castView(view, R.id.tv_sendback, "field 'tv_sendback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_market, "field 'tv_market' and method 'onClick'");
    target.tv_market = finder.castView(view, R.id.tv_market, "field 'tv_market'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_aboutus, "field 'tv_aboutus' and method 'onClick'");
    target.tv_aboutus = finder.castView(view, R.id.tv_aboutus, "field 'tv_aboutus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_statement, "field 'tv_statement' and method 'onClick'");
    target.tv_statement = finder.castView(view, R.id.tv_statement, "field 'tv_statement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_check_update and tv_current_version are bound as fields only; the click target for the
    // update check is the enclosing rl_check_update.
    view = finder.findRequiredView(source, R.id.tv_check_update, "field 'tv_check_update'");
    target.tv_check_update = finder.castView(view, R.id.tv_check_update, "field 'tv_check_update'");
    view = finder.findRequiredView(source, R.id.tv_current_version, "field 'tv_current_version'");
    target.tv_current_version = finder.castView(view, R.id.tv_current_version, "field 'tv_current_version'");
    view = finder.findRequiredView(source, R.id.rl_check_update, "field 'rl_check_update' and method 'onClick'");
    target.rl_check_update = finder.castView(view, R.id.rl_check_update, "field 'rl_check_update'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last four views get no listener. The activity drives them itself: slide gestures on
    // ll_setting and the loading overlay on the other three.
    view = finder.findRequiredView(source, R.id.ll_setting, "field 'll_setting'");
    target.ll_setting = finder.castView(view, R.id.ll_setting, "field 'll_setting'");
    view = finder.findRequiredView(source, R.id.ll_loading_update, "field 'll_loading_update'");
    target.ll_loading_update = finder.castView(view, R.id.ll_loading_update, "field 'll_loading_update'");
    view = finder.findRequiredView(source, R.id.iv_laoding_update, "field 'iv_laoding_update'");
    target.iv_laoding_update = finder.castView(view, R.id.iv_laoding_update, "field 'iv_laoding_update'");
    view = finder.findRequiredView(source, R.id.tv_loading_update, "field 'tv_loading_update'");
    target.tv_loading_update = finder.castView(view, R.id.tv_loading_update, "field 'tv_loading_update'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds its views; listeners
   * already attached to those views are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.tv_center = null;
    target.iv_back_left = null;
    target.textcheck_send_update = null;
    target.tv_sendback = null;
    target.tv_market = null;
    target.tv_aboutus = null;
    target.tv_statement = null;
    target.tv_check_update = null;
    target.tv_current_version = null;
    target.rl_check_update = null;
    target.ll_setting = null;
    target.ll_loading_update = null;
    target.iv_laoding_update = null;
    target.tv_loading_update = null;
  }
}

/*
 * Binds the fragment's views once its layout has been inflated. Each required view is looked up by
 * id in the source and cast to the field's type, and the result is stored on the target. The
 * recommendation container also gets a debouncing click listener that forwards to target.onClick.
 * unbind clears the same five fields, so the fragment keeps no view references once its views are
 * gone.
 */
package com.dordetra.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class FragmentRecommendDetail$$ViewBinder<T extends FragmentRecommendDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // 得到控件的实例
    view = (View) finder.findRequiredView(source, R.id.tv_detail, "field 'tv_detail'");
    target.tv_detail = (TextView) finder.castView(view, R.id.tv_detail, "field 'tv_detail'");

    // 得到控件的实例
    view = (View) finder.findRequiredView(source, R.id.tv_book_name, "field 'tv_book_name'");
    target.tv_book_name = (TextView) finder.castView(view, R.id.tv_book_name, "field 'tv_book_name'");

    // 得到控件的实例
    view = (View) finder.findRequiredView(source, R.id.tv_author_name, "field 'tv_author_name'");
    target.tv_author_name = (TextView) finder.castView(view, R.id.tv_author_name, "field 'tv_author_name'");

    // 得到控件的实例
    view = (View) finder.findRequiredView(source, R.id.ll_recommend, "field 'll_recommend' and method 'onClick'");
    target.ll_recommend = view;
    // 点击事件转发给目标的onClick
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // 得到控件的实例
    view = (View) finder.findRequiredView(source, R.id.iv_book_image, "field 'iv_book_image'");
    target.iv_book_image = (ImageView) finder.castView(view, R.id.iv_book_image, "field 'iv_book_image'");
  }

  @Override
  public void unbind(T target) {
    target.tv_detail = null;
    target.tv_book_name = null;
    target.tv_author_name = null;
    target.ll_recommend = null;
    target.iv_book_image = null;
  }
}

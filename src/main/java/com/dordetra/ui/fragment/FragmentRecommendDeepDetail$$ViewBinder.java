/*
 * Binds the four required views of a FragmentRecommendDeepDetail (detail text, book name, author
 * name and cover image) into its fields, and routes clicks on ll_recommend to its onClick method.
 * The clickable view is looked up but never stored in a field, so unbind nulls only the four
 * fields and leaves the listener on the view.
 */
package com.dordetra.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;

public class FragmentRecommendDeepDetail$$ViewBinder<T extends FragmentRecommendDeepDetail> implements ButterKnife.ViewBinder<T> {
    /**
     * target is final so the anonymous click listener can capture it, and that listener holds the
     * fragment for as long as the view keeps the listener.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_detail, "field 'tv_detail'");
        target.tv_detail = (TextView) finder.castView(view, R.id.tv_detail, "field 'tv_detail'");
        view = (View) finder.findRequiredView(source, R.id.tv_book_name, "field 'tv_book_name'");
        target.tv_book_name = (TextView) finder.castView(view, R.id.tv_book_name, "field 'tv_book_name'");
        view = (View) finder.findRequiredView(source, R.id.tv_author_name, "field 'tv_author_name'");
        target.tv_author_name = (TextView) finder.castView(view, R.id.tv_author_name, "field 'tv_author_name'");
        view = (View) finder.findRequiredView(source, R.id.iv_book_image, "field 'iv_book_image'");
        target.iv_book_image = (ImageView) finder.castView(view, R.id.iv_book_image, "field 'iv_book_image'");
        view = (View) finder.findRequiredView(source, R.id.ll_recommend, "method 'onClick'");
        // DebouncingOnClickListener ignores further clicks until the first one has been handled
        // and re-enabled on the main thread, so a burst of taps calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    public void unbind(T target) {
        target.tv_detail = null;
        target.tv_book_name = null;
        target.tv_author_name = null;
        target.iv_book_image = null;
    }
}

/*
 * Binds the single required FrameLayout with id book_recommend_layout into a FragmentRecommend's
 * field and nulls it on unbind; if the view is missing, ButterKnife's finder throws with the field
 * name in its message.
 */
package com.dordetra.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dordetra.R;

public class FragmentRecommend$$ViewBinder<T extends FragmentRecommend> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.book_recommend_layout, "field 'book_recommend_layout'");
        target.book_recommend_layout = (FrameLayout) finder.castView(view, R.id.book_recommend_layout, "field 'book_recommend_layout'");
    }

    public void unbind(T target) {
        target.book_recommend_layout = null;
    }
}

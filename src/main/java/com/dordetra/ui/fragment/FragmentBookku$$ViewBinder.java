/*
 * Looks up the two required views of a FragmentBookku by id and casts them into its fields, then
 * nulls those fields on unbind. ButterKnife's finder throws with the field name in its message if
 * the layout lacks either id.
 */
package com.dordetra.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dordetra.R;

public class FragmentBookku$$ViewBinder<T extends FragmentBookku> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.fr_content, "field 'fr_content'");
        target.fr_content = (FrameLayout) finder.castView(view, R.id.fr_content, "field 'fr_content'");
        view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    }

    public void unbind(T target) {
        target.fr_content = null;
        target.recyclerView = null;
    }
}

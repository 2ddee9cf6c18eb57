/*
 * Wires FragmentBookShelf's view fields to the views in its inflated layout and sends clicks on
 * six of those views to its OnItemClick method. bind takes each id in turn, finds the view under
 * source through the Finder, casts it to the field's type and assigns it. The clickable views also
 * get a debouncing click listener. unbind clears every field again, so bind must run after the
 * layout exists and unbind when those views are released.
 */
package com.dordetra.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordetra.R;
import com.dordetra.widget.BookShelfRelativeLayout;
import com.dordetra.widget.QuRecyclerView;

/**
 * Works for FragmentBookShelf or any subclass, since it only touches the fields and the click
 * method declared there.
 */
public class FragmentBookShelf$$ViewBinder<T extends FragmentBookShelf> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView stops binding with an error naming this field when the id is absent
        // from the layout; the text is used only in that message.
        view = (View) finder.findRequiredView(source, R.id.rv_view, "field 'mRecyclerView'");
        // castView reports the same field name if the found view is not a QuRecyclerView, instead
        // of failing with a bare ClassCastException.
        target.mRecyclerView = (QuRecyclerView) finder.castView(view, R.id.rv_view, "field 'mRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refresh_layout, "field 'swipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.bookshelf_empty, "field 'bookshelf_empty'");
        target.bookshelf_empty = (RelativeLayout) finder.castView(view, R.id.bookshelf_empty, "field 'bookshelf_empty'");
        // The description names both the field and the method because this view is also a click
        // source.
        view = (View) finder.findRequiredView(source, R.id.tv_cache, "field 'tv_cache' and method 'OnItemClick'");
        target.tv_cache = (TextView) finder.castView(view, R.id.tv_cache, "field 'tv_cache'");
        // A debouncing listener ignores further clicks until the main thread has run its reset
        // step, so a quick double tap calls OnItemClick once; the same pattern repeats for each
        // clickable view below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnItemClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_delete, "field 'tv_delete' and method 'OnItemClick'");
        target.tv_delete = (TextView) finder.castView(view, R.id.tv_delete, "field 'tv_delete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnItemClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_bottom, "field 'rl_bottom'");
        target.rl_bottom = (RelativeLayout) finder.castView(view, R.id.rl_bottom, "field 'rl_bottom'");
        view = (View) finder.findRequiredView(source, R.id.fl_delete, "field 'fl_delete'");
        target.fl_delete = (FrameLayout) finder.castView(view, R.id.fl_delete, "field 'fl_delete'");
        view = (View) finder.findRequiredView(source, R.id.tv_delete_done, "field 'tv_delete_done' and method 'OnItemClick'");
        target.tv_delete_done = (TextView) finder.castView(view, R.id.tv_delete_done, "field 'tv_delete_done'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnItemClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_delete_num, "field 'tv_delete_num'");
        target.tv_delete_num = (TextView) finder.castView(view, R.id.tv_delete_num, "field 'tv_delete_num'");
        view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
        // The title field is declared as a plain View, so the found view is stored without a cast.
        target.title = view;
        view = (View) finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'OnItemClick'");
        target.iv_left = (ImageView) finder.castView(view, R.id.iv_left, "field 'iv_left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnItemClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_right, "field 'tv_right' and method 'OnItemClick'");
        target.tv_right = (TextView) finder.castView(view, R.id.tv_right, "field 'tv_right'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnItemClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_middle, "field 'tv_middle'");
        target.tv_middle = (TextView) finder.castView(view, R.id.tv_middle, "field 'tv_middle'");
        view = (View) finder.findRequiredView(source, R.id.tv_go_bookstore, "field 'tv_go_bookstore' and method 'OnItemClick'");
        target.tv_go_bookstore = (TextView) finder.castView(view, R.id.tv_go_bookstore, "field 'tv_go_bookstore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnItemClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_text_desc, "field 'tv_text_desc'");
        target.tv_text_desc = (TextView) finder.castView(view, R.id.tv_text_desc, "field 'tv_text_desc'");
        view = (View) finder.findRequiredView(source, R.id.rl_book_shelf, "field 'rl_book_shelf'");
        target.rl_book_shelf = (BookShelfRelativeLayout) finder.castView(view, R.id.rl_book_shelf, "field 'rl_book_shelf'");
    }

    /**
     * Clearing the fields lets the views be released with their layout; after this the fragment's
     * view fields stay null until the next bind.
     */
    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.swipeRefreshLayout = null;
        target.bookshelf_empty = null;
        target.tv_cache = null;
        target.tv_delete = null;
        target.rl_bottom = null;
        target.fl_delete = null;
        target.tv_delete_done = null;
        target.tv_delete_num = null;
        target.title = null;
        target.iv_left = null;
        target.tv_right = null;
        target.tv_middle = null;
        target.tv_go_bookstore = null;
        target.tv_text_desc = null;
        target.rl_book_shelf = null;
    }
}

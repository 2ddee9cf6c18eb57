/*
 * Sizes grid cells from the adapter's view types. Only TYPE_ITEM_BOOK cells take one span, and
 * every other type spans the full count the layout manager reports at that moment.
 */
package com.dordetra.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dordetra.ui.adapter.BookStackAdapter;

/**
 * A book takes one span of the grid; header, title and "more" rows take the whole row.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final RecyclerView.Adapter adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(RecyclerView.Adapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Example: with 3 spans, a book cell gets 1 and a header row gets 3.
        return adapter.getItemViewType(position) == BookStackAdapter.TYPE_ITEM_BOOK ? 1 : layoutManager.getSpanCount();
    }
}

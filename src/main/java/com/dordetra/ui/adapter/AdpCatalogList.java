/*
 * Feeds a chapter list to a list view. Each row shows the chapter name in a custom typeface, and
 * the row at selectedItem gets the highlight colour while the rest get the normal colour. setList
 * swaps the list without a refresh, so the caller must call notifyDataSetChanged afterwards.
 * setSelectedItem triggers the refresh itself.
 */
package com.dordetra.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordetra.R;
import com.dordetra.bean.Chapter;
import com.dordetra.util.TypefaceUtils;

import java.util.ArrayList;

/**
 * Description:
 * 目录页adapter; the row at the selected position (the chapter being read) is marked.
 */
public class AdpCatalogList extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, not copied. getCount and getView read it directly, so caller changes
     * appear after the next refresh.
     */
    private ArrayList<Chapter> chapterList;
    private Resources resources;
    /**
     * May be chapterList.size(), one past the last row; then no row is marked.
     */
    private int selectedItem = -1;

    public AdpCatalogList(Context context, ArrayList<Chapter> list) {
        mContext = context;
        resources = context.getResources();
        mLayoutInflater = LayoutInflater.from(context);
        chapterList = list;
    }

    public void setList(ArrayList<Chapter> list) {
        chapterList = list;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return chapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_catalog_name;
        // Rows are recycled; the name view travels in the row's tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_catalog_list, parent, false);
            tv_catalog_name = convertView.findViewById(R.id.tv_catalog_name);
            // The typeface is set only when a row is first inflated, and recycled rows keep it.
            tv_catalog_name.setTypeface(TypefaceUtils.getTypeface(mContext, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
            convertView.setTag(tv_catalog_name);
        } else {
            tv_catalog_name = (TextView) convertView.getTag();
        }
        Chapter chapter = chapterList.get(position);
        // A null or empty chapter name shows a fixed placeholder text instead.
        tv_catalog_name.setText(TextUtils.isEmpty(chapter.name) ? "\u672a\u77e5" : chapter.name);
        // Every row is recoloured, because a recycled row may still carry the highlight of the row
        // it showed before.
        tv_catalog_name.setTextColor(resources.getColor(position == selectedItem ? R.color.color_blue_4e8ac1 : R.color.color_gray_3a3a3a));
        return convertView;
    }
}

/*
 * Adapter for car categories with two row kinds, chosen by each entry's isLabelHeader flag. Header
 * entries show their label using the shared header layout. Category entries show the category name
 * in the model row layout. In both layouts the root view is used directly as the TextView.
 */
package com.valneria.aichegoUser.CarChose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.CarCategory;
import com.valneria.aichegoUser.entity.CarModel;

import java.util.List;

public class CarCategoryAdapter extends BaseHolderAdapter<CarCategory> {

    public CarCategoryAdapter(Context context) {
        super(context);
    }

    public void setData(List<CarModel> data) {
    }

    private static final int VIEW_TYPE_COUNT = 2;

    private static final int INDEX_HEADER = 1;
    private static final int INDEX_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        // The row kind selects both the layout inflated in createViewByType and the text set in
        // getView.
        return (getItem(position).isLabelHeader ? INDEX_HEADER : INDEX_ITEM);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, so the list keeps separate recycled views for headers
        // and categories.
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected View createViewByType(LayoutInflater inflater, int itemType) {
        View convertView;
        if (itemType == INDEX_ITEM) {
            // Category rows reuse the model row layout, whose root must be a TextView for the cast
            // in getView.
            convertView = inflater.inflate(R.layout.listitem_car_model, null);
        }
        else {
            // INDEX_HEADER
            convertView = inflater.inflate(R.layout.listitem_label_header, null);
        }
        return convertView;
    }

    @Override
    protected View getView(int position, ViewHolder holder, ViewGroup parent) {
        int itemType = getItemViewType(position);
        // Both branches cast the root view to TextView, so both layouts must have a TextView root.
        if (itemType == INDEX_ITEM) {
            ((TextView) holder.convertView).setText(this.getItem(position).getCategoryName());
        }
        else {
            ((TextView) holder.convertView).setText(this.getItem(position).getLabel());
        }

        return holder.convertView;
    }

}

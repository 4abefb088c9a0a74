/*
 * Renders car models for the model list. Header entries show their label and model entries show
 * the series name, each through a layout whose root view is a TextView. The entry's isLabelHeader
 * flag decides the row kind. That kind picks the layout when a row is inflated and the text when
 * it is bound.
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
import com.valneria.aichegoUser.entity.CarModel;

public class CarModeAdapter extends BaseHolderAdapter<CarModel> {
    public CarModeAdapter(Context context) {
        super(context);
    }

    private static final int VIEW_TYPE_COUNT = 2;

    private static final int INDEX_HEADER = 1;
    private static final int INDEX_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        // Header entries get type 1 and models get type 0, matching the branches in
        // createViewByType and getView.
        return (getItem(position).isLabelHeader ? INDEX_HEADER : INDEX_ITEM);
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header rows and model rows separately.
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected View createViewByType(LayoutInflater inflater, int itemType) {
        View convertView;
        if (itemType == INDEX_ITEM) {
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
        // Model rows show the series name, not a category or brand name.
        if (itemType == INDEX_ITEM) {
            ((TextView) holder.convertView).setText(this.getItem(position).getSeryname());
        }
        else {
            ((TextView) holder.convertView).setText(this.getItem(position).getLabel());
        }

        return holder.convertView;
    }

}

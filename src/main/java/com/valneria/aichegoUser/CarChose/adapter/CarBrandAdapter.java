/*
 * Lists car brands grouped under letter headers. setData sorts the brands by label, inserts a
 * header entry before each run of equal labels, and appends the result to the adapter's data.
 * getLetterHeaderIndex then finds a header's position so the list can jump to a letter. Rows come
 * in two view types: brand rows with a remotely loaded icon and the brand name, and header rows
 * whose root view is a TextView.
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
import com.valneria.aichegoUser.entity.CarBrand;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarBrandAdapter extends BaseHolderAdapter<CarBrand> {
    private BitmapUtils bitmapUtils;

    public CarBrandAdapter(Context context) {
        super(context);
        // While the icon loads and if loading fails, a placeholder of the icon's size is shown, so
        // rows don't change height.
        bitmapUtils = BitmapHelp.getBitmapUtils();
        // 加载中和失败时显示同等大小的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_img_140x140);
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_img_140x140);
    }

    public void setData(List<CarBrand> data) {
        // A null or empty list leaves the current rows as they are.
        if (data == null || data.size() == 0) {
            return;
        }
        // Sorting and the header insertion below both modify the caller's list in place.
        Collections.sort(data, new LetterComparator());

        // The size is read again on each pass, so inserted headers are visited too. A header
        // carries the same label as the brand after it, so it never triggers a second insert.
        // Example: the labels [A, A, B] become [hA, A, A, B] at i=0, and then [hA, A, A, hB, B] at
        // i=3.
        for (int i = 0; i < data.size(); i++) {
            if (i - 1 >= 0) {
                if (!data.get(i).getLabel().equals(data.get(i - 1).getLabel())) {
                    CarBrand label = new CarBrand();
                    label.setLabel(data.get(i).getLabel());
                    label.isLabelHeader = true;
                    data.add(i, label);
                }
            }
            else {
                CarBrand label = new CarBrand();
                label.setLabel(data.get(i).getLabel());
                label.isLabelHeader = true;
                data.add(i, label);
            }
        }

        // The rows are appended to any existing data, not swapped for it.
        this.getData().addAll(data);
    }

    /**
     * 获取当前处于首位的字母所对应的列表头索引
     * 
     * @param firstLetter 当前处于首位的字母
     * @return 该字母对应的列表头索引
     */
    public int getLetterHeaderIndex(String firstLetter) {
        // Returns the first header whose label matches ignoring case, or -1 when no header
        // matches.
        int headerIndex = -1;
        for (int i = 0; i < getCount(); i++) {
            if (this.getItem(i).isLabelHeader && getItem(i).getLabel().equalsIgnoreCase(firstLetter)) {
                headerIndex = i;
                break;
            }
        }
        return headerIndex;
    }

    private static final int VIEW_TYPE_COUNT = 2;

    private static final int INDEX_HEADER = 1;
    private static final int INDEX_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        return (getItem(position).isLabelHeader ? INDEX_HEADER : INDEX_ITEM);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both type constants so the list recycles header views and brand views
        // separately.
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected View createViewByType(LayoutInflater inflater, int itemType) {
        View convertView;
        if (itemType == INDEX_ITEM) {
            convertView = inflater.inflate(R.layout.listitem_car_brand, null);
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
        CarBrand carBrand = getItem(position);
        if (itemType == INDEX_ITEM) {
            // The icon URL is a fixed base address followed by the brand's file id.
            bitmapUtils.display(holder.getImageView(R.id.carbrand_icon), "http://img.example/" + carBrand.getFileid());
            holder.getTextView(R.id.carbrand_name).setText(carBrand.getBrandname());
        }
        else {
            ((TextView) holder.convertView).setText(carBrand.getLabel());
        }

        return holder.convertView;
    }

    /**
     * Orders entries by the natural String ordering of their labels, which is case-sensitive.
     */
    public class LetterComparator implements Comparator<Label> {

        @Override
        public int compare(Label lhs, Label rhs) {
            return lhs.getLabel().compareTo(rhs.getLabel());
        }

    }

}

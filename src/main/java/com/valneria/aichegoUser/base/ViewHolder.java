/*
 * Caches the child views of one row by resource id, so a lookup that found a view does not run
 * findViewById again. The typed getters only cast the cached view.
 */
package com.valneria.aichegoUser.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	private SparseArray<View> holder = null;
	public View convertView = null;

    public ViewHolder(View convertView) {
    	this.convertView = convertView;
	}

    public View get(int resId){
    	// The SparseArray is created lazily on the first lookup.
    	if(holder == null)holder = new SparseArray<View>();
    	View v = holder.get(resId);
    	// A null lookup result is stored but still fails this check, so an id that is not found is
    	// searched again on every call.
    	if(v == null){
    		v = convertView.findViewById(resId);
    		holder.put(resId, v);
    	}
    	return v;
    }
    public CheckBox getCheckBox(int resId){
    	return (CheckBox)get(resId);
    }
    public TextView getTextView(int resId){
    	return (TextView)get(resId);
    }
    public ImageView getImageView(int resId){
    	return (ImageView)get(resId);
    }
}

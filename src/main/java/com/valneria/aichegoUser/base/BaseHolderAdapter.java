package com.valneria.aichegoUser.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a mutable list of T. A row view is created once per view type by
 * createViewByType and wrapped in a ViewHolder kept as its tag; subclasses bind it in
 * getView(int, ViewHolder, ViewGroup). The page fields hold the paging state of lists loaded page
 * by page.
 */
public abstract class BaseHolderAdapter<T> extends BaseAdapter {
	/** Last page loaded. */
	public int page = 1;
	/** Number of pages the server reported. */
	public int totalPage = 1;
	/** Items requested per page. */
	public int pageSize = 10;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never reassigned, so the list getData returns stays this adapter's own list.
	 */
	private List<T> data = new ArrayList<T>();

	public BaseHolderAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The adapter's own list; callers change it and then call notifyDataSetChanged.
	 */
	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag. Subclasses with several row
		// types must also override getViewTypeCount and getItemViewType, or a row of one type may
		// be handed back for another.
		if (convertView == null) {
			convertView = createViewByType(inflater, getItemViewType(position));
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// The row's tag must stay this ViewHolder; any other tag breaks this cast.
			holder = (ViewHolder) convertView.getTag();
		}
		return getView(position, holder, parent);
	}

	/**
	 * Creates the row view for a view type (a value getItemViewType returns).
	 */
	protected abstract View createViewByType(LayoutInflater inflater, int itemType);

	/**
	 * Binds the item at position into the holder's views and returns holder.convertView.
	 */
	protected abstract View getView(int position, ViewHolder holder, ViewGroup parent);
}

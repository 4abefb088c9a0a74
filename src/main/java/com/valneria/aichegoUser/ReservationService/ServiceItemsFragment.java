/*
 * Lists the service types from goodsBasic/serviceTypes as checkable rows, in a list that sits
 * inside an outer ScrollView. After a load it reports to the host activity a height for up to five
 * rows plus the total item count, so the host can size the list. Checking a row flips that item's
 * isSelected flag and sends EVENT_ON_SERVER_ITEM_SELECTED, and getSelectedData returns the items
 * whose flag is set.
 */
package com.valneria.aichegoUser.ReservationService;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.ServerItem;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetServerItemCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemsFragment extends BaseListFragment {

	/**
	 * Outer scroll container whose touch interception the list turns off while a finger is on it.
	 * It is set only through newInstance.
	 */
	private ScrollView sc = null;

	public static ServiceItemsFragment newInstance(ScrollView sc){
		ServiceItemsFragment s = new ServiceItemsFragment();
		s.sc = sc;
		return s;
	}

	@Override
	protected void initialData(Bundle savedInstanceState) {
		getAllServerItems();
	}

	@Override
	protected BaseAdapter getAdapter() {
		adapter = new ServiceItemAdapter(getActivity());
		return adapter;
	}

	@Override
	protected void customPullToRefreshListView(PullToRefreshListView listView) {
		// Pulling is disabled, so the list is never refreshed by gesture.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// While the list is touched or dragged, the ScrollView is told not to take the
					// gesture so the inner list can scroll. Up or cancel hands the gesture back,
					// and returning false lets the list handle the event as usual.
					sc.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					sc.requestDisallowInterceptTouchEvent(false);
					break;

				default:
					break;
				}
				return false;
			}
		});

		listView.getRefreshableView().setDivider(new ColorDrawable(Color.WHITE));
		listView.getRefreshableView().setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
	}

	private ServiceItemAdapter adapter = null;
	private void sendLoadCompleteMessage(){
		// Caps the reported height at five rows. Example: 3 items with a 48px row height and 5dp
		// equal to 10px give 3 × 48 + 2 × 10 = 164px, and the second argument is the full count,
		// 3.
		int count = 5;
		final int itemSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		if(adapter.getCount() < count){
			count = adapter.getCount();
		}

		int height = (int)(count * getResources().getDimension(R.dimen.listitem_server_item_height)) + (count - 1) * itemSpacing;

		getBaseActivity().sendMessage(WriteServiceInfoActivity.EVENT_SERVER_ITEM_LOADED_RESIZE, height, adapter.getCount());
	}

	private void getAllServerItems(){
		MyHttpUtils.newIns().get("goodsBasic/serviceTypes", null, new GetServerItemCallBack() {

			@Override
			public void onResult(List<ServerItem> t) {
				// A fragment left or replaced before the answer has no host to size the list for.
				if (!isAdded()) {
					return;
				}
				// The rows are replaced on each load, not appended.
				adapter.getData().clear();
				adapter.getData().addAll(t);

				// The height is computed from the data just replaced, before the list redraws.
				sendLoadCompleteMessage();

				adapter.notifyDataSetChanged();
			}
		});
	}

	public List<ServerItem> getSelectedData(){
		// Returns null before the adapter exists; otherwise it returns a new list built on each
		// call.
		return adapter == null ? null : adapter.getSelectedData();
	}

	private class ServiceItemAdapter extends BaseHolderAdapter<ServerItem>{

		public ServiceItemAdapter(Context context) {
			super(context);
		}

		public List<ServerItem> getSelectedData(){
			List<ServerItem> data = new ArrayList<ServerItem>();

			for (int i = 0; i < getCount(); i++) {
				if(getItem(i).isSelected){
					data.add(getItem(i));
				}
			}

			return data;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_service_item, null);
		}

		@Override
		protected View getView(final int position, ViewHolder holder, ViewGroup parent) {
			ServerItem si = getItem(position);
			CheckBox cb = holder.getCheckBox(R.id.server_item_name);
			// The old listener is removed before setChecked. Otherwise a recycled row would write
			// its new state into the previous item's isSelected and send a selection event.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(si.isSelected);
			cb.setText(si.getName());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener captures position, so the flag goes to the item this row was
					// bound to.
					getItem(position).isSelected = isChecked;
					notifyDataSetChanged();
					getBaseActivity().sendMessage(WriteServiceInfoActivity.EVENT_ON_SERVER_ITEM_SELECTED);
				}
			});

			holder.getTextView(R.id.server_item_price).setText(si.getMarketPrice() + "元");

			return holder.convertView;
		}

	}

}

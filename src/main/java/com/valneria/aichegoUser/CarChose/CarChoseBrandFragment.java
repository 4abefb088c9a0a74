/*
 * Shows every car brand with a letter index bar, loading the list from the server once when the
 * fragment is initialised. Touching a letter shows it in the toast view and posts a message back
 * to this fragment, whose messageEvent scrolls the list to that letter's header row. Tapping a row
 * that is not a header forwards the brand to the host activity as EVENT_ON_BRAND_SELECTED.
 */
package com.valneria.aichegoUser.CarChose;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.valneria.aichegoUser.CarChose.adapter.CarBrandAdapter;
import com.valneria.aichegoUser.CarChose.letter.LetterBar;
import com.valneria.aichegoUser.CarChose.letter.LetterToast;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.entity.CarBrand;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetCarBrandCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CarChoseBrandFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Local code read only by this fragment's messageEvent; it is sent through the fragment's own
	 * sendMessage, not the activity's, so sharing the value 1 with the activity's brand event does
	 * not clash.
	 */
	public static final int EVENT_ON_LETTER_SELECTED = 1;

	public static CarChoseBrandFragment newInstance(){
		return new CarChoseBrandFragment();
	}
	
	@ViewInject(R.id.base_list_listview)
	private PullToRefreshListView listview;
	
	@ViewInject(R.id.letter_index_bar) 
    private LetterBar letterBar;
	
	@ViewInject(R.id.letter_toast)
	private LetterToast letterToast = null;

	private CarBrandAdapter adapter;
	
	@Override
	protected int getFragmentView() {
		return R.layout.fragment_car_chose_brand;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View view) {
        letterBar.setOnLetterChangedListener(new LetterBar.OnLetterChangedListener(){
			@Override
			public void onChanged(int index, String letter) {
				letterToast.showLetter(letter);
				// 根据字母id查找列表中的位置, 位置发生变换,滚动界面
				sendMessage(EVENT_ON_LETTER_SELECTED, letter);		 		
			}
	    });   
		// Pull-to-refresh is off, so the list behaves as a plain list and brands are fetched only
		// in initial.
		this.listview.setMode(PullToRefreshBase.Mode.DISABLED);
		this.listview.setOnItemClickListener(this);
		
		this.adapter = new CarBrandAdapter(getActivity());
		this.listview.setAdapter(adapter);
		this.getAllCarBrands();
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		if (event == EVENT_ON_LETTER_SELECTED) {
			// The adapter gives -1 when no header matches, and then the list stays where it is.
			int index = adapter.getLetterHeaderIndex((String) msg.obj);
			Log.i("", "index="+index);
			if (index != -1) {
				// Header views are added because the wrapped ListView counts them in its
				// positions: adapter index 12 with one header view becomes position 13.
				listview.getRefreshableView().setSelection(index + listview.getRefreshableView().getHeaderViewsCount());
			}
		}
	}
	
	/**
	 * The loading dialog opened here is closed in both the result and the failure callback; an
	 * empty result still goes to the adapter after a no-data toast.
	 */
	private void getAllCarBrands(){
		LoadingDialog.BUILDER.showDialog(this.getActivity());
		MyHttpUtils.newIns().get("carModelCarSeries/findAllCarBrand", null, new GetCarBrandCallBack(){
			@Override
			public void onResult(List<CarBrand> brands) {
				LoadingDialog.BUILDER.close();
				if(brands.size() == 0){
					T.showShort(getActivity(), R.string.alert_no_data_chose);
				}
				adapter.setData(brands);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(int code, String info) {
				LoadingDialog.BUILDER.close();
				super.onFailure(code, info);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Adapter mAdapter = parent.getAdapter();
		CarBrand b = (CarBrand) mAdapter.getItem(position);
		// Null items and letter header rows are skipped, so only real brands reach the activity.
		if(b != null && !b.isLabelHeader){
			getBaseActivity().sendMessage(CarChoseActivity.EVENT_ON_BRAND_SELECTED, b);
		}
	}

}

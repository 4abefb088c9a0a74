/*
 * Lists the car series of one brand, loading them from the server when the activity hands over a
 * different brand or when the list is empty. It keeps that brand so the activity can return it
 * with the result. A tapped series that is not a header goes to the activity as
 * EVENT_ON_CATEGORY_SELECTED. getAdapter creates the adapter that showCarCategoryByBrand later
 * fills.
 */
package com.valneria.aichegoUser.CarChose;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valneria.aichegoUser.CarChose.adapter.CarCategoryAdapter;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.entity.CarBrand;
import com.valneria.aichegoUser.entity.CarCategory;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetCarCategoryCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class CarChoseCategoryFragment extends BaseListFragment{
	public static CarChoseCategoryFragment newInstance(){
		return new CarChoseCategoryFragment();
	}

	private CarCategoryAdapter adapter = null;
	private CarBrand carBrand;
	
	@Override
	protected void initialData(Bundle savedInstanceState) {
		this.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected BaseAdapter getAdapter() {
		// showCarCategoryByBrand reads this field, so it relies on the base class having called
		// getAdapter before any brand is shown.
		this.adapter = new CarCategoryAdapter(this.getActivity());
		return this.adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Adapter mAdapter = parent.getAdapter();
		CarCategory c = (CarCategory) mAdapter.getItem(position);
		if(c != null && !c.isLabelHeader){
			getBaseActivity().sendMessage(CarChoseActivity.EVENT_ON_CATEGORY_SELECTED, c);
		}
	}
	
	public CarBrand getCurrentCarBrand() {
		return carBrand;
	}

	public void showCarCategoryByBrand(CarBrand b){
		// The comparison is by reference: the same brand object with rows already loaded skips the
		// request, while a different object, even with the same id, or an empty list triggers a
		// reload.
		if(this.carBrand != b || this.adapter.getCount() == 0){
			this.carBrand = b;
			LoadingDialog.BUILDER.showDialog(getActivity());
			RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("carBrandId", String.valueOf(this.carBrand.getBrandid()));
			MyHttpUtils.newIns().get("carModelCarSeries/findCarSeriesByBrandId", rp, new GetCarCategoryCallBack(){
				@Override
				public void onResult(List<CarCategory> models) {
					LoadingDialog.BUILDER.close();
					// Old rows are cleared before new ones are added, so series of two brands
					// never mix; a null or empty result leaves the list empty after a no-data
					// toast.
					adapter.getData().clear();
					if(models == null || models.size() == 0){
						T.showShort(getActivity(), R.string.alert_no_data_chose);
					}
					if(models != null){
						adapter.getData().addAll(models);
					}
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onFailure(int code, String info) {
					LoadingDialog.BUILDER.close();
					super.onFailure(code, info);
				}
			});
		}
	}
}

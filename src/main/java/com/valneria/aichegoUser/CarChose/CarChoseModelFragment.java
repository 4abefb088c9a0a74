/*
 * Shows the car models of one category in a list with pull-to-refresh turned off, and reports a
 * tap on a model row to the host activity. showCarModelByCategory fetches the models for a
 * category id from the server while a loading dialog is open, then replaces the adapter's rows
 * with the result. On failure it empties the list. The adapter field is only assigned inside
 * getAdapter, so that must run before showCarModelByCategory, which reads the adapter's count.
 */
package com.valneria.aichegoUser.CarChose;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valneria.aichegoUser.CarChose.adapter.CarModeAdapter;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.entity.CarCategory;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetCarModelCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class CarChoseModelFragment extends BaseListFragment {
    /**
     * Kept so the request callbacks can replace the rows of the adapter that the list displays.
     */
    private CarModeAdapter adapter = null;

    /**
     * Category of the most recent request; null until showCarModelByCategory is first called.
     */
    private CarCategory carCategory = null;

    public static CarChoseModelFragment newInstance() {
        return new CarChoseModelFragment();
    }

    @Override
    protected void initialData(Bundle savedInstanceState) {
        // Rows come only from showCarModelByCategory, so pulling the list does nothing.
        this.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter = new CarModeAdapter(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarModel carModel = (CarModel) parent.getAdapter().getItem(position);
        // Header entries are section labels, not models, so tapping one sends no event.
        if (carModel != null && !carModel.isLabelHeader) {
            this.getBaseActivity().sendMessage(CarChoseActivity.EVENT_ON_MODEL_SELECTED, carModel);
        }
    }

    public CarCategory getCurrentCarCategory() {
        return this.carCategory;
    }

    public void showCarModelByCategory(CarCategory carCategory) {
        // The categories are compared by reference. Passing the same object again while rows are
        // shown skips the request. A different object is always fetched, even if it has the same
        // id. An empty list, such as after a failure or an empty result, is always fetched again.
        if (this.carCategory != carCategory || adapter.getCount() == 0) {
            // 如果第二次查询下属车型,则查询之后立即刷新列表
            this.carCategory = carCategory;
            // The dialog is closed in both callbacks, so it stays up exactly as long as the
            // request.
            LoadingDialog.BUILDER.showDialog(this.getActivity());
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("categoryId", String.valueOf(this.carCategory.getCategoryId()));
            MyHttpUtils.newIns().get("carModelCarSeries/findTypeBycategoryId", params, new GetCarModelCallBack() {
                @Override
                public void onResult(List<CarModel> models) {
                    LoadingDialog.BUILDER.close();
                    // An empty result only adds a notice; the clear below still removes the
                    // previous category's rows.
                    if (models.size() == 0) {
                        T.showShort(getActivity(), R.string.alert_no_data_chose);
                    }
                    // The rows are replaced rather than appended, so models of a previously shown
                    // category never remain.
                    adapter.getData().clear();
                    adapter.getData().addAll(models);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int returnCode, String info) {
                    LoadingDialog.BUILDER.close();
                    // The previous category's models are cleared too, so a repeat tap asks again.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    super.onFailure(returnCode, info);
                }
            });
        }
    }
}

/*
 * Drives a three-step car picker that runs from brand to category to model. Each step is a
 * fragment, and all three share one container with one visible at a time. Fragments report a pick
 * by sending a message, and messageEvent routes it to a handler. The handler either moves to the
 * next fragment or, once the level named by the REQUEST_DATA intent extra is reached, returns the
 * picks through setResult and finishes. showingFragment tracks the visible step so back presses
 * and close buttons step back one level and hide the summary rows of earlier picks.
 */
package com.valneria.aichegoUser.CarChose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.CarBrand;
import com.valneria.aichegoUser.entity.CarCategory;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CarChoseActivity extends BaseActivity {
	
	/**
	 * Message codes routed by messageEvent: the fragments send the first three, while backChose
	 * and onBackPressed send the two back events.
	 */
	public static final int EVENT_ON_BRAND_SELECTED = 1;
	public static final int EVENT_ON_CATEGORY_SELECTED = 2;
	public static final int EVENT_ON_MODEL_SELECTED = 3;
	public static final int EVENT_BACK_TO_BRAND_SELECT = 4;
	public static final int EVENT_BACK_TO_CATEGORY_SELECT = 5;

	@ViewInject(R.id.selected_car_brand)
	private View selBrandLayout;

	@ViewInject(R.id.selected_car_category)
	private View selSeriesLayout;
	
	private CarChoseBrandFragment carChoseBrandFragment;
	private CarChoseCategoryFragment carChoseCategoryFragment;
	private CarChoseModelFragment carChoseModelFragment;
	private Fragment showingFragment;

	/**
	 * Default until initial reads the intent extra; only "data_car_brand" and "data_car_category"
	 * stop early, and any other value, this default included, runs all three steps down to a
	 * model.
	 */
	private String REQUEST_DATA = "data_car_model";  //返回选中的"品牌"或者"车系"或者"车型"数据 取决于本页面请求时传入的该字段的值

	@Override
	protected int getContentView() {
		return R.layout.activity_car_chose;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("选择品牌");
		REQUEST_DATA = getIntent().getStringExtra("REQUEST_DATA");
		// A missing or empty extra falls back to the model level, so a caller that passes nothing
		// gets a full brand, category and model result.
		if(TextUtils.isEmpty(REQUEST_DATA)){
			REQUEST_DATA = "data_car_model";
		}
		this.selBrandLayout.setVisibility(View.GONE);
		this.selSeriesLayout.setVisibility(View.GONE);
		
		this.carChoseBrandFragment = CarChoseBrandFragment.newInstance();
		this.carChoseCategoryFragment = CarChoseCategoryFragment.newInstance();
		this.carChoseModelFragment = CarChoseModelFragment.newInstance();
		
		// All three fragments are added in one transaction with only the brand list visible, so
		// later steps just toggle visibility and each fragment keeps its loaded list when the user
		// steps back.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, showingFragment = carChoseBrandFragment);
		ft.add(R.id.fragment_container, carChoseCategoryFragment).hide(carChoseCategoryFragment);
		ft.add(R.id.fragment_container, carChoseModelFragment).hide(carChoseModelFragment).commit();
	}
	
	/**
	 * Hides whatever showingFragment points at before showing f, so showingFragment must always
	 * name the fragment that is really visible; the brand step gets its own title, and the other
	 * two share one.
	 */
	private void showFragment(Fragment f) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.hide(this.showingFragment);
		ft.show(f);
		this.showingFragment = f;
		if(showingFragment == carChoseBrandFragment){
			this.getCustomActionbar().setTitle("选择品牌");
		}else{
			this.getCustomActionbar().setTitle("选择车型");
		}
		ft.commit();
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);
		if (event == EVENT_ON_BRAND_SELECTED) {
			this.onBrandSelected((CarBrand) msg.obj);
		}else if(event == EVENT_ON_CATEGORY_SELECTED){
			this.onCategorySelected((CarCategory)msg.obj);
		}else if(event == EVENT_ON_MODEL_SELECTED){
			this.onModelSelected((CarModel)msg.obj);
		}else if (event == EVENT_BACK_TO_BRAND_SELECT) {
			this.showFragment(carChoseBrandFragment);
			this.selBrandLayout.setVisibility(View.GONE);
			this.selSeriesLayout.setVisibility(View.GONE);
		}else if (event == EVENT_BACK_TO_CATEGORY_SELECT) {
			this.showFragment(carChoseCategoryFragment);
			this.selSeriesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With REQUEST_DATA "data_car_brand" the brand is returned at once with null category and
	 * model; otherwise the category step is shown and told to load this brand's series, and the
	 * selected-brand row is filled with its name and icon.
	 */
	private void onBrandSelected(CarBrand b) {
		if(!REQUEST_DATA.equals("data_car_brand")){
			this.showFragment(carChoseCategoryFragment);
			this.carChoseCategoryFragment.showCarCategoryByBrand(b);
			this.selBrandLayout.setVisibility(View.VISIBLE);
			ViewHolder h = new ViewHolder(selBrandLayout);
			h.getTextView(R.id.carbrand_name).setText(b.getBrandname());
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
	        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_img_140x140);
	        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_img_140x140);
			bitmapUtils.display(h.getImageView(R.id.carbrand_icon), "http://img.vendor.example/" + b.getFileid());
		}else{
			this.sendBackData(b, null, null);
		}
	}
	
	/**
	 * With REQUEST_DATA "data_car_category" the result is the brand held by the category fragment
	 * plus this category; otherwise the model step loads this category's models and the
	 * selected-series row shows its name.
	 */
	private void onCategorySelected(CarCategory c){
		if(!REQUEST_DATA.equals("data_car_category")){
			this.showFragment(carChoseModelFragment);
			this.carChoseModelFragment.showCarModelByCategory(c);
			ViewHolder v = new ViewHolder(selSeriesLayout);
			this.selSeriesLayout.setVisibility(View.VISIBLE);
			v.getTextView(R.id.carcategory_name).setText(c.getCategoryName());
		}else{
			CarBrand b = this.carChoseCategoryFragment.getCurrentCarBrand();
			this.sendBackData(b, c, null);
		}
	}
	
	/**
	 * Reads the brand and category kept by the two earlier fragments, which were set when
	 * onBrandSelected and onCategorySelected handed them on.
	 */
	private void onModelSelected(CarModel cm){
		CarBrand b = this.carChoseCategoryFragment.getCurrentCarBrand();
		CarCategory cc = this.carChoseModelFragment.getCurrentCarCategory();
		this.sendBackData(b, cc, cm);
	}
	
	/**
	 * All three extras are put under fixed keys even when null, so the caller reads whichever
	 * level it asked for; finish runs only after the result is set.
	 */
	private void sendBackData(CarBrand pBrand, CarCategory pCategory, CarModel pModel) {
		Intent data = new Intent();
		data.putExtra("data_car_brand", pBrand);
		data.putExtra("data_car_category", pCategory);
		data.putExtra("data_car_model", pModel);
		setResult(RESULT_OK, data);
		CarChoseActivity.this.finish();
	}
	
	/**
	 * The brand row's close button returns to brand selection and the other returns to category
	 * selection; both go through sendMessage, so messageEvent handles them just like back presses.
	 */
	@OnClick({R.id.btn_close_selected_carbrand, R.id.btn_close_selected_seriserecond})
	public void backChose(View view){
		if(view.getId() == R.id.btn_close_selected_carbrand){
			this.sendMessage(EVENT_BACK_TO_BRAND_SELECT);
		}else{
			this.sendMessage(EVENT_BACK_TO_CATEGORY_SELECT);
		}
	}
	
	@OnClick(R.id.fanhui)
	private void close(View view){
		this.onBackPressed();
	}
	
	/**
	 * Steps back one level, from model to category and from category to brand; only on the brand
	 * step does the default back behaviour close the activity, and no result is set on that path.
	 */
	@Override
	public void onBackPressed() {
		if(showingFragment == carChoseModelFragment){
			this.sendMessage(EVENT_BACK_TO_CATEGORY_SELECT);
		}else if(showingFragment == carChoseCategoryFragment){
			this.sendMessage(EVENT_BACK_TO_BRAND_SELECT);
		}else
			super.onBackPressed();
	}
	
}

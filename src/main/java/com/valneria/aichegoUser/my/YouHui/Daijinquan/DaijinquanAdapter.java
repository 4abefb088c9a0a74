/*
 * Renders cash coupons as list rows: the background and status stamp follow the coupon's status,
 * with its name, a date range and a price whose currency sign is drawn smaller. In edit mode each
 * row shows a checkbox and its content shifts right by a margin measured once from the checkbox.
 * Ticks are stored on each coupon's isSelected flag, getSelectedItems collects the ticked coupons,
 * and leaving edit mode clears every flag before redrawing.
 */
package com.valneria.aichegoUser.my.YouHui.Daijinquan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.CashCoupon;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DaijinquanAdapter extends BaseHolderAdapter<CashCoupon> {
	/**
	 * Status codes compared with CashCoupon.getStatus(); getView draws any value other than 0 or 2
	 * the same as used.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_USED = 1;
	public static final int STATUS_OUT_DATE = 2;
	/** 
	 * content的左右边距初始值 ，用于选择时的checkbox宽度占用。
	 */
	private int margin = 0;
	/** 
	 * 10dp
	 */
	private int dp10 = 0;
	/** 
	 * 是否是编辑模式,编辑模式可以选择并删除代金券。
	 */
	boolean isEditMode = false;

	public DaijinquanAdapter(Context context) {
		super(context);
		 DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		// Converts 10dp to pixels once, for example 20 at a display density of 2.0.
		dp10 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
	}

	@Override
	protected View createViewByType(LayoutInflater inflater, int itemtype) {
		View view =  inflater.inflate(R.layout.listitem_my_daijinquan, null);

		//计算margin
		if(margin == 0){
			// Runs only for the first row inflated; the view is not laid out yet, so UNSPECIFIED
			// specs let the checkbox report its natural width.
			View checkboxview = view.findViewById(R.id.checkbox);
			int w = View.MeasureSpec.makeMeasureSpec(0,
	                 View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
	                 View.MeasureSpec.UNSPECIFIED);
			checkboxview.measure(w, h);
			int width = checkboxview.getMeasuredWidth();
			// Example: a 48px checkbox with dp10 = 20 gives margin 88, room for the checkbox plus
			// 10dp on each side.
			margin = width + dp10 * 2;
		}

		return view;
	}

	/** 
	  * 获取被选中的优惠券。
	  * @return 被选中的cashcoupon列表
	 */
	public List<CashCoupon> getSelectedItems(){
		// Walks every coupon the adapter holds, in order, and returns a new list that is empty
		// when nothing is ticked.
		List<CashCoupon> selected = new ArrayList<CashCoupon>();
		for(int i = 0 ; i < getCount(); i++){
			if(getItem(i).isSelected) selected.add(getItem(i));
		}
		return selected;
	}
	/** 
	 * 初始化所有cashcoupon为未选中状态。
	 */
	private void resetSelectedStatus() {
		for(int i = 0; i < getCount();i++){
			getItem(i).isSelected = false;
		}
	}

	@Override
	protected View getView(final int position, ViewHolder holder,
			ViewGroup parent) {

		CashCoupon cc = getItem(position);

		// Valid coupons hide the stamp; out-of-date coupons and any other status share the second
		// background and differ only in the stamp image.
		if(cc.getStatus() == STATUS_NORMAL){//有效
			holder.getTextView(R.id.daijinquan_money).setBackground(getContext().getResources().getDrawable(R.drawable.shape_my_daijinquan_left_bg_1));
			holder.get(R.id.daijinquan_status_image).setVisibility(View.GONE);
		}else if(cc.getStatus() == STATUS_OUT_DATE){//过期
			holder.getTextView(R.id.daijinquan_money).setBackground(getContext().getResources().getDrawable(R.drawable.shape_my_daijinquan_left_bg_2));
			holder.getImageView(R.id.daijinquan_status_image).setVisibility(View.VISIBLE);
			holder.getImageView(R.id.daijinquan_status_image).setImageResource(R.drawable.icon_daijinquan_outtime);
		}else{
			holder.getTextView(R.id.daijinquan_money).setBackground(getContext().getResources().getDrawable(R.drawable.shape_my_daijinquan_left_bg_2));
			holder.get(R.id.daijinquan_status_image).setVisibility(View.VISIBLE);
			holder.getImageView(R.id.daijinquan_status_image).setImageResource(R.drawable.icon_daijinquan_used);
		}

		// 	在编辑状态中，checkbox显示于代金券内容的左侧，
		View content = holder.get(R.id.content);
		// Rows are recycled, so both margins are set in each branch; otherwise a row could keep
		// the edit-mode offset after leaving edit mode.
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) content.getLayoutParams();
		// 若编辑状态，checkbox显示于content的左侧
		if(isEditMode){
			 CheckBox checkbox = (CheckBox) holder.get(R.id.checkbox);
			 checkbox.setChecked(cc.isSelected);
			 // Set again on every bind so a recycled checkbox writes to the coupon at this row's
			 // current position.
			 checkbox.setOnClickListener(new OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  getItem(position).isSelected = ((CheckBox)v).isChecked();
				  }
			 });
			 checkbox.setVisibility(View.VISIBLE);
			 llp.leftMargin = margin;
			 // With margin 88 and dp10 20 the margins become 88 and -68, so the content moves
			 // right and runs past the right edge instead of being squeezed.
			 llp.rightMargin = -margin+ dp10;
		}else { // 正常模式，左右margin相同
			llp.leftMargin = dp10;
			llp.rightMargin = dp10;
		}

		content.setLayoutParams(llp);
		holder.getTextView(R.id.daijinquan_name).setText(cc.getName());
		// substring(0, 10) throws if either time string is shorter than 10 characters or null.
		holder.getTextView(R.id.daijinquan_use_time).setText("使用时间:"+cc.getUseStarttime().substring(0, 10)+"-"+cc.getUseEndtime().substring(0, 10));
		setPriceText(holder.getTextView(R.id.daijinquan_money), cc.getDenomination());
		return holder.convertView;
	}

	/**
	 * Clearing the flags on exit keeps old ticks from reappearing next time; the redraw then
	 * applies the new margins and checkbox state.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		if(!isEditMode){
			resetSelectedStatus();
		}
		notifyDataSetChanged();
	}
	private void setPriceText(TextView money,int price){
		// Example: price 50 gives "￥50", and only index 0, the currency sign, is scaled to 0.67 of
		// the text size.
		SpannableStringBuilder ssb = new SpannableStringBuilder("￥"+price);
		ssb.setSpan(new RelativeSizeSpan(0.67f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		money.setText(ssb);
	}

}

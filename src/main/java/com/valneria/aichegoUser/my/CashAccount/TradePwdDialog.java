/*
 * Collects a trade password of up to six characters from a custom SoftKeyboard and shows one dot
 * per entered character in the ImageViews of number_layout. The typed text lives only in the
 * password field: the keyboard listener updates it and redraws the dots, cancel and clearTradePwd
 * reset it, and the OK button hands it to the subclass's onPasswordSubmit. Showing and cancelling
 * the dialog also show and hide the keyboard.
 */
package com.valneria.aichegoUser.my.CashAccount;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.view.SoftKeyboard;
import com.valneria.aichegoUser.view.SoftKeyboard.OnKeyClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TradePwdDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Filled once in the constructor with only the ImageView children of number_layout, in layout
	 * order; their count sets how many dots can appear.
	 */
	List<ImageView> numbers = new ArrayList<>();
	private TextView title;
	private String password = "";
	private SoftKeyboard softKeyboard;
	public TradePwdDialog(Context context) {
		super(context, R.style.dialog_translucent_black);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_trade_password,null);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		view.findViewById(R.id.outside).setOnClickListener(this);
		view.findViewById(R.id.dialog).setOnClickListener(this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is pinned to the screen width in pixels so the translucent dialog spans the
		// display.
		setContentView(view,new ViewGroup.LayoutParams(dm.widthPixels,ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup vg = (ViewGroup) view.findViewById(R.id.number_layout);
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (vg.getChildAt(i) instanceof ImageView) {
				vg.getChildAt(i).setOnClickListener(this);
				numbers.add((ImageView) vg.getChildAt(i));
			}
		}
		setImagePassword(0);
		title = (TextView) view.findViewById(R.id.dialog_trade_pwd_title);
		softKeyboard = new SoftKeyboard(context, view.findViewById(R.id.keyboard));
		softKeyboard.setOnKeyClickListener(new OnKeyClickListener() {
			
			@Override
			public void onKeyClick(String text, boolean isDelete) {
				if (!isDelete) {
					// Appends at most six characters and ignores "." keys; delete removes the last
					// character and does nothing when empty, e.g. "123" then delete gives "12" and
					// two dots.
					if (password.length() < 6 && !text.equals(".")) {
						password += text;
					}
				}else {
					if (password.length() > 0) {
						password = password.substring(0,password.length() - 1);
					}
				}
				setImagePassword(password.length());
				
			}
		});
	}
	/**
	 * Shows a dot for each of the first {@code length} password positions.
	 * @param length
	 */
	public void setImagePassword(int length) {
		// A length above the view count fills every view, and 0 clears them all.
		for (int i = 0; i < numbers.size(); i++) {
			if (i < length) {
				numbers.get(i).setImageResource(R.drawable.icon_trade_pwd_point);
			}else {
				numbers.get(i).setImageBitmap(null);
			}
		}
	}
	
	public void clearTradePwd() {
		password = "";
		setImagePassword(0);
	}
	
	public abstract void onPasswordSubmit(String password);
	
	public void setMessage(String msg) {
		title.setText(msg);
		
	}
	
	@Override
	public void show() {
		super.show();
		softKeyboard.show();
	}
	
	@Override
	public void cancel() {
		// Clears the typed password first so a reopened dialog starts empty.
		clearTradePwd();
		softKeyboard.hide();
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// Submits whatever has been typed, even fewer than six characters or none.
			onPasswordSubmit(password);
		}else if (v.getId() == R.id.btn_close || v.getId() == R.id.btn_cancel) {
			cancel();
		}else if (v.getId() == R.id.outside) {
			softKeyboard.hide();
		}else if (v.getId() == R.id.dialog) {
			// clicks on the dialog body are consumed without action
		} else {
			// Any other view with this listener, namely the dot ImageViews, brings the keyboard
			// back.
			softKeyboard.show();
		}
	}
}

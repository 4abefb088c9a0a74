/*
 * Keeps a single loading dialog for the app in the enum singleton BUILDER. Each showDialog first
 * calls close, so a new dialog replaces any one already shown. It then inflates the loading
 * layout, starts its frame animation and shows it with outside touches ignored.
 */
package com.valneria.aichegoUser.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.aichegoUser.R;

public enum LoadingDialog {
	BUILDER;
	/**
	 * Holds the last shown dialog, and with it the Context it was built from, until close clears
	 * it.
	 */
	private Dialog mDialog;

	public void showDialog(Context context, String message) {
		// Overloads without a cancelable flag pass true, so the back key can cancel the dialog.
		showDialog(context, message, true);
	}
	
	public void showDialog(Context context) {
		showDialog(context, true);
	}

	public void showDialog(Context context, boolean cancelable) {
		close();
		mDialog = new Dialog(context, R.style.dialog_transparent);// 创建Dialog并设置样式主题
		LayoutInflater inflater =LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_loading, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.imageView1);
		// The drawable of imageView1 in dialog_loading must be an AnimationDrawable, or this cast
		// throws ClassCastException.
		AnimationDrawable ad = (AnimationDrawable) imgView.getDrawable();
		ad.start();
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}
	
	public void showDialog(Context context, String message, boolean cancelable) {
		close();
		mDialog = new Dialog(context, R.style.dialog_transparent);// 创建Dialog并设置样式主题
		LayoutInflater inflater =LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_loading, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.imageView1);
		AnimationDrawable ad = (AnimationDrawable) imgView.getDrawable();
		ad.start();
		TextView msg = (TextView) view.findViewById(R.id.textView1);
		msg.setText(message);
		// Only this overload makes the message view visible; the other leaves it as the layout
		// sets it.
		msg.setVisibility(View.VISIBLE);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}
	
	public boolean isShowing() {
		// False when no dialog has been created yet or after close.
		return mDialog != null ? mDialog.isShowing() : false;
	}

	public void close() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared also when the dialog was already dismissed, e.g. by the back key, so its screen
		// is not kept.
		mDialog = null;
	}	
}

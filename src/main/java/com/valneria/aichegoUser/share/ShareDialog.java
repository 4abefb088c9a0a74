/*
 * A full-width share sheet pinned to the bottom of the screen, with QQ, WeChat, Weibo and WeChat
 * Moments buttons. The constructor routes every button click to this dialog, and the concrete
 * subclass supplies onClick to act on the clicked id.
 */
package com.valneria.aichegoUser.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valneria.aichegoUser.R;
import com.lidroid.xutils.ViewUtils;

public abstract class ShareDialog extends Dialog implements View.OnClickListener {
	private Context context;

	public ShareDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_share, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		v.setBackgroundColor(Color.WHITE);
		// Width is the screen's pixel width so the sheet spans the display; height follows the
		// content.
		setContentView(v, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.findViewById(R.id.btn_share_by_qq).setOnClickListener(this);
		v.findViewById(R.id.btn_share_by_wechat).setOnClickListener(this);
		v.findViewById(R.id.btn_share_by_weibo).setOnClickListener(this);
		v.findViewById(R.id.btn_share_by_wechatfriends).setOnClickListener(this);
		// Injects annotated fields of this dialog from the inflated view rather than from the
		// window.
		ViewUtils.inject(this, v);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// Bottom-left gravity with zero x and y offsets pins the window to the bottom edge,
		// starting at the left.
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.x = 0;
		lp.y = 0;
		win.setAttributes(lp);
	}

}

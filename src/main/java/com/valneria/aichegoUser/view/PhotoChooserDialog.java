/*
 * Builds a full-width dialog pinned to the bottom of the screen whose three buttons all report to
 * one click listener; the dialog reacts to none of the clicks itself.
 */
package com.valneria.aichegoUser.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valneria.aichegoUser.R;

/**
 * Bottom dialog with the buttons openCamera, openPhones and cancel. Each click goes to the
 * listener passed in, which also decides when the dialog closes.
 */
public class PhotoChooserDialog extends Dialog {

	public PhotoChooserDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.dialog_transparent);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_chooser, null);
		// One listener serves all three buttons, so it must tell them apart by view id.
		view.findViewById(R.id.openCamera).setOnClickListener(listener);
		view.findViewById(R.id.openPhones).setOnClickListener(listener);
		view.findViewById(R.id.cancel).setOnClickListener(listener);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is the whole screen width in pixels, so the sheet spans edge to edge.
		setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// BOTTOM with LEFT and zero x and y offsets puts the window flush against the bottom-left
		// corner instead of the centre.
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.x = 0;
		lp.y = 0;
		win.setAttributes(lp);
	}
}

package com.valneria.aichegoUser.view;

import android.content.Context;

import com.valneria.aichegoUser.R;

/**
 * Tells the user the phone number is not registered and offers to register; OK calls goRegist().
 */
public abstract class CurPhoneNotRegistDialog extends ConfirmDialog {

	public CurPhoneNotRegistDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.view_phone_not_regist_message));
	}

	/**
	 * Called when the user chooses to register.
	 */
	public abstract void goRegist();

	@Override
	public void onPositive() {
		goRegist();
	}
}

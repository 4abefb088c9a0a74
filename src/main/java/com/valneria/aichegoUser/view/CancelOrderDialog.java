package com.valneria.aichegoUser.view;

import android.content.Context;

import com.valneria.aichegoUser.R;

/**
 * Asks whether the order should really be cancelled; OK calls goCancel().
 */
public abstract class CancelOrderDialog extends ConfirmDialog {

	public CancelOrderDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.view_cancel_order_message));
	}

	/**
	 * Called when the user confirms the cancellation.
	 */
	public abstract void goCancel();

	@Override
	public void onPositive() {
		// Overriding onPositive means cancel() is not called on OK, so an OnCancelListener hears
		// only of the cancel button and the back key.
		goCancel();
	}
}

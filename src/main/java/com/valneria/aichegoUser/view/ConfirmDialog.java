package com.valneria.aichegoUser.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneria.aichegoUser.R;

/**
 * Message dialog with an OK and a cancel button. OK calls onPositive() and then closes the
 * dialog; cancel, like the back key, cancels it (so an OnCancelListener hears of it).
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private TextView message;
	private View negativeBtn;
	private View buttonDivider;

	public ConfirmDialog(Context context) {
		super(context, R.style.dialog_transparent);
		// The view is inflated with no parent, so its root layout params are dropped. The size
		// comes from setContentView instead.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		message = (TextView) view.findViewById(R.id.dialog_message);
		negativeBtn = view.findViewById(R.id.btn_cancel);
		buttonDivider = view.findViewById(R.id.dialog_button_divider);
		negativeBtn.setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Four fifths of the screen width, centred.
		setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A touch outside does nothing. The back key still cancels.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	/**
	 * Shows or hides the cancel button; without it the dialog only has OK.
	 */
	public void setNegative(boolean show) {
		negativeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		// The divider goes together with the button, so no stray line is left beside OK.
		buttonDivider.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called when OK is pressed. By default the dialog is cancelled, so that an OnCancelListener
	 * (set by callers that show a result with OK only) runs on OK as well as on back.
	 */
	public void onPositive() {
		cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			onPositive();
			// The default onPositive() has already cancelled the dialog here, and dismissing a
			// closed dialog does nothing.
			dismiss();
		} else {
			cancel();
		}
	}
}

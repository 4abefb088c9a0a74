package com.valneria.aichegoUser.view;

import android.content.Context;
import android.view.View;

import com.valneria.aichegoUser.R;

/**
 * On-screen digit keyboard over a keyboard view holding the keys key_0 to key_9, key_dot and
 * key_delete (res/layout/layout_soft_keyboard.xml). show() and hide() show and hide that view.
 */
public class SoftKeyboard implements View.OnClickListener {

	public interface OnKeyClickListener {
		/**
		 * @param text the key's text ("0" to "9" or "."); "" for the delete key
		 * @param isDelete whether the delete key was pressed
		 */
		void onKeyClick(String text, boolean isDelete);
	}

	/**
	 * KEY_IDS and KEY_TEXTS are parallel: KEY_TEXTS[i] is the text of KEY_IDS[i]. Both need the
	 * same length and order.
	 */
	private static final int[] KEY_IDS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_dot };
	private static final String[] KEY_TEXTS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "." };

	private View keyboardView;
	private OnKeyClickListener listener;

	public SoftKeyboard(Context context, View keyboardView) {
		this.keyboardView = keyboardView;
		for (int id : KEY_IDS) {
			// Every id must exist in keyboardView, or this throws NullPointerException.
			keyboardView.findViewById(id).setOnClickListener(this);
		}
		keyboardView.findViewById(R.id.key_delete).setOnClickListener(this);
	}

	public void setOnKeyClickListener(OnKeyClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		keyboardView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, key presses are ignored.
		if (listener == null)
			return;
		if (v.getId() == R.id.key_delete) {
			listener.onKeyClick("", true);
			return;
		}
		for (int i = 0; i < KEY_IDS.length; i++) {
			if (v.getId() == KEY_IDS[i]) {
				listener.onKeyClick(KEY_TEXTS[i], false);
				return;
			}
		}
	}
}

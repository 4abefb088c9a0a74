/*
 * A TextView that shows a single letter and hides itself 800 ms later. Each new letter restarts
 * that delay.
 */
package com.valneria.aichegoUser.CarChose.letter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LetterToast extends TextView {
	private Runnable autoHideRunnable = new Runnable() {

		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public LetterToast(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LetterToast(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterToast(Context context) {
		super(context);
	}

	public void showLetter(String letter) {
		setVisibility(View.VISIBLE);
		setText(letter);
		// Removing the pending hide first means rapid calls keep the view visible until 800 ms
		// after the last one.
		this.removeCallbacks(autoHideRunnable);
		this.postDelayed(autoHideRunnable, 800);
	}
}

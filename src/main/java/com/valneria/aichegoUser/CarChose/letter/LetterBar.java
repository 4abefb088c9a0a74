package com.valneria.aichegoUser.CarChose.letter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of the letters A to Z, one equal slot each. Touching or sliding over it
 * reports the letter under the finger, once each time it changes.
 */
public class LetterBar extends View {
	/**
	 * One entry per slot, top to bottom; index 0 is "A" and the last is "Z".
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnLetterChangedListener {
		void onChanged(int index, String letter);
	}

	private OnLetterChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touchedIndex = -1;

	public LetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterChangedListener(OnLetterChangedListener l) {
		this.listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Height of one letter's slot, e.g. a 520 px tall bar gives 20 px per letter.
		float slot = getHeight() / (float) LETTERS.length;
		// The text size is 80% of the slot height or of the bar width, whichever is smaller, so
		// letters neither overlap nor reach the edges.
		paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// baseline so that the letter is centred in its slot
			float y = slot * i + slot / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Maps the finger's y to a slot, e.g. y 130 on a 520 px bar gives 130 / 520 * 26 =
			// 6.5, so index 6, "G".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Move events can report y above 0 or below the height while the finger is outside the
			// bar, so the index is clamped to a valid slot.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != touchedIndex) {
				touchedIndex = index;
				if (listener != null) {
					listener.onChanged(index, LETTERS[index]);
				}
			}
			// Returning true on the down event is what keeps the move events coming to this view.
			return true;
		default:
			// up or cancel: the next touch reports its letter again
			touchedIndex = -1;
			return true;
		}
	}
}

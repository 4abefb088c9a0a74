package com.valneria.aichegoUser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * List row that can be swiped left to reveal the delete button at its end. When the finger is
 * lifted it snaps to the start or to the end, whichever is nearer, and tells the listener.
 */
public class MessageItemHorizontalScrollView extends HorizontalScrollView {

	public interface IScrollStateChangeListenser {
		void onScrolledToStart();

		void onScrolledToEnd();
	}

	private IScrollStateChangeListenser listener;

	public MessageItemHorizontalScrollView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public MessageItemHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public MessageItemHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
	}

	public void setScrollStateChangeListener(IScrollStateChangeListenser listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// The mask drops the pointer index, so multi-touch variants compare equal to the plain
		// actions.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// CANCEL snaps too, as when a parent list takes the gesture over for vertical scrolling.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int maxScroll = getMaxScroll();
			// With maxScroll 200, scrollX 101 snaps to the end and 100 goes back. A row with
			// nothing to reveal always goes back.
			if (maxScroll > 0 && getScrollX() > maxScroll / 2) {
				smoothScrollTo(maxScroll, 0);
				if (listener != null)
					listener.onScrolledToEnd();
			} else {
				scrollToStart();
			}
			// The gesture end is consumed here whatever super returned.
			return true;
		}
		return handled;
	}

	/**
	 * Scrolls back so the delete button is hidden again.
	 */
	public void scrollToStart() {
		smoothScrollTo(0, 0);
		// The listener is told even when the row is already at the start.
		if (listener != null)
			listener.onScrolledToStart();
	}

	/**
	 * How far the row can scroll: the width of the content beyond the visible width.
	 */
	private int getMaxScroll() {
		if (getChildCount() == 0)
			return 0;
		// A child 500 px wide in a 400 px row without padding gives 100.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}
}

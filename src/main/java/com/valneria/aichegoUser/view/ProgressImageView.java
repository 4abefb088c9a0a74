package com.valneria.aichegoUser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.valneria.aichegoUser.R;

/**
 * Chat image that, while uploading (mode 1), darkens the part not yet uploaded and shows the
 * percentage. Other modes (2 image from the server, 3 local image) draw the plain image.
 */
public class ProgressImageView extends ImageView {
	public static final int MODE_UPLOADING = 1;

	/**
	 * 0 and every mode other than MODE_UPLOADING draw only the image.
	 */
	private int mode = 0;
	private int progress = 0;
	private Paint maskPaint;
	private Paint textPaint;

	public ProgressImageView(Context context) {
		super(context);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maskPaint = new Paint();
		maskPaint.setColor(getResources().getColor(R.color.view_progress_mask));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	public void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	/**
	 * @param progress upload progress in percent, 0 to 100
	 */
	public void setProgress(int progress) {
		// The value is clamped: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The mask and text are drawn after the image so they sit on top of it.
		super.onDraw(canvas);
		if (mode == MODE_UPLOADING) {
			int width = getWidth();
			int height = getHeight();
			// the mask shrinks from the bottom up as the upload proceeds
			canvas.drawRect(0, 0, width, height * (100 - progress) / 100f, maskPaint);
			// ascent is negative and descent positive, so shifting by half their sum centres the
			// glyphs on the middle line rather than the baseline.
			float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(progress + "%", width / 2f, y, textPaint);
		}
	}
}

package com.valneria.aichegoUser.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneria.aichegoUser.R;

/**
 * Title bar that BaseActivity puts on top of every activity: a back button, a text title or the
 * app's icon title, and buttons added on the right.
 */
public class CustomActionbar {
	private View view;
	private View backBtn;
	private TextView title;
	private View iconTitle;
	private LinearLayout rightLayout;

	public CustomActionbar(Context context) {
		// The bar is inflated with no parent, so whoever adds getView() decides its layout params.
		view = LayoutInflater.from(context).inflate(R.layout.layout_custom_actionbar, null);
		backBtn = view.findViewById(R.id.btn_back);
		title = (TextView) view.findViewById(R.id.actionbar_title);
		iconTitle = view.findViewById(R.id.actionbar_icon_title);
		rightLayout = (LinearLayout) view.findViewById(R.id.actionbar_right_layout);
	}

	public View getView() {
		return view;
	}

	/**
	 * This gives access to views in the bar's own layout beyond the ones wrapped here.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void showBackBtn(boolean show) {
		backBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the icon title in place of the text title, or the text title again.
	 */
	public void showIconTitle(boolean show) {
		iconTitle.setVisibility(show ? View.VISIBLE : View.GONE);
		title.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public void hide() {
		// GONE frees the bar's space too, not just its drawing.
		view.setVisibility(View.GONE);
	}

	public void setBackgroundColor(int color) {
		view.setBackgroundColor(color);
	}

	/**
	 * Adds a text button to the right-hand area; buttons added later sit further right.
	 */
	public Button addButtonRight(String text, View.OnClickListener listener) {
		Context context = view.getContext();
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setText(text);
		button.setTextColor(context.getResources().getColor(R.color.view_actionbar_text));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Both minimums are cleared: setMinWidth for TextView and setMinimumWidth for View. The
		// default Button style sets a minimum width, and clearing both lets short text fit
		// tightly.
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		int padding = dp(context, 12);
		button.setPadding(padding, 0, padding, 0);
		button.setOnClickListener(listener);
		// MATCH_PARENT makes the touch area fill the full bar height.
		rightLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}

	/**
	 * Adds an image button showing the drawable to the right-hand area.
	 */
	public ImageButton addImageButtonRight(int drawableRes, View.OnClickListener listener) {
		Context context = view.getContext();
		ImageButton button = new ImageButton(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageResource(drawableRes);
		int padding = dp(context, 12);
		button.setPadding(padding, 0, padding, 0);
		button.setOnClickListener(listener);
		rightLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}

	private static int dp(Context context, int dp) {
		// The result is truncated to whole pixels: 12 dp at density 2.0 gives 24 px, at 1.5 gives
		// 18.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}

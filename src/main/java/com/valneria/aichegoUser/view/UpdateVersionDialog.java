package com.valneria.aichegoUser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.entity.VersionUpdateEntity;

/**
 * Shows a newer version and its description. "Update" opens the download link in the browser.
 * An optional update can be put off ("later"); a forced one (is_force 1) cannot be dismissed and
 * its second button exits through finishActivity().
 */
public abstract class UpdateVersionDialog extends Dialog implements View.OnClickListener {
	private VersionUpdateEntity entity;

	public UpdateVersionDialog(Context context, VersionUpdateEntity entity) {
		super(context, R.style.dialog_transparent);
		this.entity = entity;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
		((TextView) view.findViewById(R.id.update_title)).setText(context.getString(R.string.view_update_title,
				entity.getVersion_string()));
		TextView description = (TextView) view.findViewById(R.id.update_description);
		if (TextUtils.isEmpty(entity.getUpdate_description()))
			description.setVisibility(View.GONE);
		else
			description.setText(entity.getUpdate_description());
		Button later = (Button) view.findViewById(R.id.btn_update_later);
		// For a forced update the second button reads "exit", and onClick sends it to
		// finishActivity() instead of just dismissing.
		later.setText(entity.isMustUpdate() ? R.string.view_update_exit : R.string.view_update_later);
		later.setOnClickListener(this);
		view.findViewById(R.id.btn_update_now).setOnClickListener(this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The dialog is 4/5 of the screen width, e.g. 864 px on a 1080 px wide screen; its height
		// follows the content.
		setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);
		// A forced update ignores the back key too, so its buttons are the only way out.
		setCancelable(!entity.isMustUpdate());
	}

	/**
	 * Called when the user leaves a forced update without updating.
	 */
	public abstract void finishActivity();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_update_now) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getLink()));
			// The dialog's context need not be an Activity, and starting an activity from any
			// other context requires NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			// A forced update stays on screen until the new version is installed.
			if (!entity.isMustUpdate())
				dismiss();
		} else if (entity.isMustUpdate()) {
			// The dialog is dismissed before the activity is finished, so its window does not
			// outlive the activity.
			dismiss();
			finishActivity();
		} else {
			dismiss();
		}
	}
}

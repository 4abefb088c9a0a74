package com.valneria.aichegoUser.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valneria.aichegoUser.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick a date and a time (starting at now); OK hands the choice to
 * onDateTimeSelected as "yyyy-MM-dd HH:mm".
 */
public abstract class DateTimePickerDialog extends Dialog implements View.OnClickListener {
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialog(Context context) {
		super(context, R.style.dialog_transparent);
		// The pickers take their colours from a light theme, to be readable on the white layout.
		View view = LayoutInflater.from(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light))
				.inflate(R.layout.dialog_date_time_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, and so does the DatePicker. onClick adds 1 back.
		datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The dialog takes nine tenths of the screen width: 972 px on a 1080 px screen.
		setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Receives the chosen date and time, e.g. "2015-03-07 14:30".
	 */
	public abstract void onDateTimeSelected(String datetime);

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// The picker's March is month 2, printed as "03". Hours are 0–23, since the picker
			// uses the 24-hour view.
			String datetime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d",
					datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			onDateTimeSelected(datetime);
			dismiss();
		} else {
			cancel();
		}
	}
}

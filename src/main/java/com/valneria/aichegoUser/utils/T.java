package com.valneria.aichegoUser.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Static toast helper.
 */
public class T {

	private T() {
	}

	public static void showShort(Context context, String message) {
		// A Toast needs a thread with a Looper, so call these from the main thread.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param resId a string resource id
	 */
	public static void showShort(Context context, int resId) {
		// An int argument always picks this overload. A number that is not a string resource
		// throws Resources.NotFoundException.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 */
	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}

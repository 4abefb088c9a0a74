package com.valneria.aichegoUser.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers for the device id, the installed version and phone number checks.
 */
public class MyUtils {
	private static final String KEY_UUID = "deviceUUID";

	private MyUtils() {
	}

	/**
	 * A stable id of this installation: generated once and kept in the preferences, so the device
	 * registers (system/getToken) and binds its push account under the same id on every start.
	 */
	public static String getUUID(Context context) {
		// A stored empty string counts as no id and is replaced.
		String uuid = PreferencesUtil.getString(KEY_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			PreferencesUtil.put(KEY_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * versionCode of the manifest; 0 if the package info cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * versionName of the manifest; "" if the package info cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A mainland China mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String mobiles) {
		// This matches the whole string. A null argument throws NullPointerException.
		return Pattern.matches("^1\\d{10}$", mobiles);
	}

	/**
	 * The MD5 of the UTF-8 text as 32 lowercase hex digits: what the device keeps of the password
	 * for the login at the next start, which the server takes in place of the password.
	 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// MD5 and UTF-8 exist on every Java platform. A null text throws inside the try and
			// comes out as IllegalStateException.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x keeps leading zeros and handles negative bytes: 10 gives "0a", -1 gives
				// "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

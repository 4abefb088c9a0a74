package com.valneria.aichegoUser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.aichegoUser.MyApplication;

/**
 * Static key/value store backed by the application's SharedPreferences, so callers need no
 * Context. Only usable once MyApplication has been created.
 */
public class PreferencesUtil {
	private static final String PREFERENCES_NAME = "config";

	private PreferencesUtil() {
	}

	private static SharedPreferences getPreferences() {
		// The getter returns a null instance until MyApplication has been created, so every method
		// here would throw.
		return MyApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void put(String key, String value) {
		// commit() writes to disk on the calling thread, and its result is ignored. Separate puts
		// are separate writes, not one atomic change.
		getPreferences().edit().putString(key, value).commit();
	}

	public static void put(String key, long value) {
		// Reading a key with a getter of another type, such as getString on a long, throws
		// ClassCastException.
		getPreferences().edit().putLong(key, value).commit();
	}

	public static void put(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).commit();
	}

	/**
	 * Reads a value stored with putMd5String. The value comes back exactly as it was written
	 * (callers show it and send it as the password), under the same keys as getString; null when
	 * nothing is stored.
	 */
	public static String getMd5String(String key) {
		// The null default lets callers tell "never stored" from an empty value.
		return getPreferences().getString(key, null);
	}

	/**
	 * Stores the value as it is, under the same keys as put(String, String), so getString reads it
	 * back too.
	 */
	public static void putMd5String(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}

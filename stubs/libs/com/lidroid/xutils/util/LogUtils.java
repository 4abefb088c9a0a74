/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils.util;

public class LogUtils {
	/** Whether the library may write info logs; this replacement writes none. */
	public static boolean allowI = true;
}

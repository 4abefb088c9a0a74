package com.valneria.aichegoUser.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Static helpers that measure and clear the app's cache folders.
 */
public class DataCleanManager {

	public interface IClearCompletedListener {
		void onClearCompleted(boolean success);
	}

	private DataCleanManager() {
	}

	/**
	 * Size in bytes of all files below the folder.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// listFiles() is null for a plain file or an unreadable folder, so those add 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * Human-readable size, e.g. "0.00KB", "1.25MB".
	 */
	public static String getFormatSize(long size) {
		// 1536 bytes gives "1.50KB" and 1310720 bytes gives 1280 KB, which is "1.25MB". 0 gives
		// "0.00KB".
		double kiloByte = size / 1024.0;
		if (kiloByte < 1024) {
			// The BigDecimal takes the exact binary value of the double, and the value is rounded
			// half-up to two places only here.
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1024) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double gigaByte = megaByte / 1024;
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}

	/**
	 * Deletes the contents of the internal cache folder (/data/data/<package>/cache).
	 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/**
	 * Deletes the contents of the external cache folder, when external storage is mounted.
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * Clears both cache folders, then tells the listener whether everything was deleted. Runs on
	 * the calling thread.
	 */
	public static void clearCache(Context context, IClearCompletedListener listener) {
		boolean success = deleteContents(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir() can be null. deleteContents counts null as success, so that
			// alone does not turn the result false.
			success &= deleteContents(context.getExternalCacheDir());
		}
		if (listener != null) {
			listener.onClearCompleted(success);
		}
	}

	/**
	 * Deletes everything below the folder but keeps the folder itself.
	 */
	private static boolean deleteContents(File dir) {
		boolean success = true;
		// A missing folder counts as already empty.
		if (dir == null || !dir.isDirectory())
			return success;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first, because File.delete() fails on a folder that is not empty. A
				// failure turns the result false but the loop still tries the remaining files.
				if (f.isDirectory())
					success &= deleteContents(f);
				success &= f.delete();
			}
		}
		return success;
	}
}

package com.valneria.aichegoUser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content Uri into a file path.
 */
public class UriGetUtil {

	private UriGetUtil() {
	}

	/**
	 * The file path of a file: or content: Uri. A content Uri is looked up in its _data column;
	 * when the provider has no path there, its stream is copied to a file in the cache folder and
	 * that file's path is returned. null if the Uri cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = null;
		try {
			// The cursor asks only for the _data column.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0)
					path = cursor.getString(index);
			}
		} catch (Exception e) {
			// providers without a _data column throw here; the stream copy below serves them
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// A recorded path that no longer exists also falls back to a copy.
		if (path == null || !new File(path).exists()) {
			path = copyToCache(context, uri);
		}
		return path;
	}

	private static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			// Each pick gets a new file named by the current millisecond. The file always ends in
			// .jpg whatever the content, and files stay in the cache folder until
			// cleanInternalCache clears it.
			File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// An IOException while copying returns null but leaves the partly written file behind.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

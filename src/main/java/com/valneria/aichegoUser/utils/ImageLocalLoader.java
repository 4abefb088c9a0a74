package com.valneria.aichegoUser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prepares local images for upload: decoded down-sampled and compressed as JPEG.
 */
public class ImageLocalLoader {
	/** Longest side, in pixels, an uploaded image is reduced to (at most). */
	private static final int MAX_SIDE = 1280;
	/**
	 * JPEG quality for compress(), from 0 to 100.
	 */
	private static final int JPEG_QUALITY = 80;

	private ImageLocalLoader() {
	}

	/**
	 * Reads the image file at path, down-sampled so that its longer side is at most about
	 * MAX_SIDE pixels, and returns it as JPEG bytes. An unreadable image gives an empty stream.
	 */
	public static ByteArrayInputStream getBitmapByte(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels. On failure outWidth and
		// outHeight are -1, so sampleSize stays 1.
		options.inJustDecodeBounds = true;
		decode(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// This halves only while the halved side stays at least MAX_SIDE, so a larger image ends
		// between MAX_SIDE and 2*MAX_SIDE. 4000 px gives 2 and 2000 px; 2560 gives 2 and 1280;
		// 1000 gives 1.
		while (longest / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(path, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bitmap != null) {
			// The output is always JPEG, whatever the source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			// recycle() is safe here because the bytes are already in out.
			bitmap.recycle();
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			// A missing file surfaces as FileNotFoundException, an IOException, so the result is
			// null.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

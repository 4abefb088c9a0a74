/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from an http(s) URL or a local file path on views: the loading image first, then,
 * from a background thread, the decoded bitmap (ImageView: image; other views: background) or the
 * failed image. As in xUtils, the memory and disk caches are shared by all instances, and so are
 * their on/off settings; the loading/failed images, maximum size and bitmap config belong to the
 * instance. Downloaded images are kept in the app's cache folder while the disk cache is on.
 */
public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xUtils-bitmap");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The image each view last asked for (main thread only), so a late result for an older request is dropped. */
	private static final Map<View, String> REQUESTED = new WeakHashMap<View, String>();
	private static volatile boolean memoryCacheEnabled = true;
	private static volatile boolean diskCacheEnabled = true;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private BitmapSize maxSize;
	private Bitmap.Config bitmapConfig;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		final BitmapSize size = maxSize;
		final Bitmap.Config config = bitmapConfig;
		final int failedImage = loadFailedImage;
		final String key = uri + (size == null ? "" : "#" + size.getWidth() + "x" + size.getHeight());
		REQUESTED.put(container, key);
		Bitmap cached = memoryCacheEnabled ? MEMORY_CACHE.get(key) : null;
		if (cached != null) {
			setBitmap(container, cached);
			return;
		}
		if (loadingImage != 0) {
			setResource(container, loadingImage);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, size, config);
				} catch (Exception e) {
					// shown as a failure below
				}
				if (bitmap != null && memoryCacheEnabled) {
					MEMORY_CACHE.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(REQUESTED.get(container))) {
							return;
						}
						if (result != null) {
							setBitmap(container, result);
						} else if (failedImage != 0) {
							setResource(container, failedImage);
						}
					}
				});
			}
		});
	}

	/** Clears the memory cache and the disk cache. */
	public void clearCache() {
		MEMORY_CACHE.evictAll();
		clearDiskCache();
	}

	public void clearDiskCache() {
		File[] files = diskCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private Bitmap load(String uri, BitmapSize size, Bitmap.Config config) throws IOException {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return decode(read(new FileInputStream(uri)), size, config);
		}
		File file = new File(diskCacheDir(), md5(uri));
		if (diskCacheEnabled && file.exists()) {
			return decode(read(new FileInputStream(file)), size, config);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			byte[] data = read(conn.getInputStream());
			Bitmap bitmap = decode(data, size, config);
			if (bitmap != null && diskCacheEnabled) {
				diskCacheDir().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes, halving the size (inSampleSize) while it stays at least the maximum size. */
	private static Bitmap decode(byte[] data, BitmapSize size, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size.getWidth()
					&& options.outHeight / (sample * 2) >= size.getHeight()) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		if (config != null) {
			options.inPreferredConfig = config;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private File diskCacheDir() {
		return new File(context.getCacheDir(), "xBitmapCache");
	}

	private static String md5(String s) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void setResource(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}

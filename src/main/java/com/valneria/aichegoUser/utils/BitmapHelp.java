/*
 * Provides xUtils BitmapUtils instances built on the application context. getBitmapUtils makes a
 * new instance on every call. initial configures memory and disk caching with RGB_565 bitmaps on
 * an instance it creates itself.
 */
package com.valneria.aichegoUser.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.valneria.aichegoUser.MyApplication;
import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private BitmapHelp() {

	}

	public static void initial(Context context) {
		BitmapUtils bitmapUtils = new BitmapUtils(MyApplication.getInstance());
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

	}

	public static BitmapUtils getBitmapUtils() {
		return new BitmapUtils(MyApplication.getInstance());
	}

}

/*
 * Static helpers that start sharing through SMS, email or the ShareSDK platforms QQ, Sina Weibo,
 * WeChat and WeChat Moments, plus a copier for the bundled logo and an installed-app check. Each
 * ShareSDK method follows the same order: initSDK, fill a ShareParams, look up the platform by
 * name, attach the caller's listener, then call share. Results therefore reach the caller only
 * through that listener. The WeChat methods differ by share type: SHARE_TEXT sends title and text
 * only, while SHARE_WEBPAGE also sends an image URL and link.
 */
package com.valneria.aichegoUser.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShareUtils {

	public static void shareBySMS(Context context, String text) {
		// An empty smsto: URI opens the SMS app with no recipient, so the user picks one; the text
		// goes in as sms_body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", text);
		context.startActivity(mIntent);
	}

	public static void shareByEmail(Context context, String title, String text) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick among apps that accept a plain-text ACTION_SEND.
		context.startActivity(Intent.createChooser(emailIntent, "请选择邮箱"));
	}

	public static void shareByQQ(Context context, String title, String text, String imagePath, String titleUrl,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		// A null image or link is simply not set, so a text-only QQ share is possible.
		if (imagePath != null) {
			sp.setImageUrl(imagePath);
		}
		if (titleUrl != null) {
			sp.setTitleUrl(titleUrl); // 网友点击链接后，可以看到分享的详情
		}
		// QQ
		Platform pf = ShareSDK.getPlatform(context, QQ.NAME);
		pf.setPlatformActionListener(listener); // 设置分享事件回调
		// 执行图文分享
		pf.share(sp);
	}

	/**
	 * 分享到新浪微博
	 * @param context
	 * @param text 分享文本内容
	 * @param imgPath 分享的图片
	 * @param listener 分享监听
	 */
	public static void shareByWeiBo(Context context, String text, String imgPath, PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		if (imgPath != null) {
			// The image is sent by URL only; the local image path is explicitly cleared.
			sp.setImagePath(null);
			sp.setImageUrl(imgPath);
		}
		// 新浪微博
		Platform pf = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		pf.setPlatformActionListener(listener); // 设置分享事件回调
		pf.SSOSetting(true);
		// 执行图文分享
		pf.share(sp);
	}

	/**
	 * @param context
	 * @param text 分享文本内容
	 * @param listener 分享监听
	 */
	public static void shareByWechatText(Context context, String title, String text, PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		// The text type sends only title and text; this method takes no image or link.
		sp.setShareType(Platform.SHARE_TEXT);
		// 微信
		Platform pf = ShareSDK.getPlatform(context, Wechat.NAME);
		pf.setPlatformActionListener(listener); // 设置分享事件回调
		// 执行文本分享
		pf.share(sp);
	}

	/**
	 * @param context
	 * @param text 分享文本内容
	 * @param listener 分享监听
	 */
	public static void shareByWechatMomentsText(Context context, String title, String text,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setShareType(Platform.SHARE_TEXT);
		// 微信朋友圈
		Platform pf = ShareSDK.getPlatform(context, WechatMoments.NAME);
		pf.setPlatformActionListener(listener); // 设置分享事件回调
		// 执行文本分享
		pf.share(sp);
	}

	/**
	 * 
	 * @param context
	 * @param text 分享文本内容
	 * @param imagePath 分享的图片地址
	 * @param listener 分享监听
	 */
	public static void shareByWechat(Context context, String title, String text, String imagePath, String titleUrl,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		if (imagePath != null) {
			sp.setImageUrl(imagePath);
		}
		if (titleUrl != null) {
			// Unlike shareByQQ, which sets a title URL, the WeChat webpage share puts the link in
			// setUrl.
			sp.setUrl(titleUrl);
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// 微信
		Platform pf = ShareSDK.getPlatform(context, Wechat.NAME);
		pf.setPlatformActionListener(listener); // 设置分享事件回调
		// 执行图文分享
		pf.share(sp);
	}

	/**
	 * 
	 * @param context
	 * @param text 分享文本内容
	 * @param imagePath 分享的图片地址
	 * @param listener 分享监听
	 */
	public static void shareByWechatMoments(Context context, String title, String text, String imagePath,
			String titleUrl, PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		if (imagePath != null) {
			sp.setImageUrl(imagePath);
		}
		if (titleUrl != null) {
			sp.setUrl(titleUrl);
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// 微信朋友圈
		Platform pf = ShareSDK.getPlatform(context, WechatMoments.NAME);
		pf.setPlatformActionListener(listener); // 设置分享事件回调
		// 执行图文分享
		pf.share(sp);
	}

	/**
	 * Synchronized so two callers cannot copy into the same file at once. The asset logo.png is
	 * copied once, in 1024-byte chunks, into logo.jpg in the external cache directory. Later calls
	 * find the file and return its path without copying. Returns null when the copy fails.
	 */
	public static synchronized String getLogoPath(Context context) {
		File file = new File(context.getExternalCacheDir(), "logo.jpg");
		if (!file.exists()) {
			AssetManager manager = context.getAssets();
			try {
				file.createNewFile();
				try (InputStream fis = manager.open("logo.png");
						FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buf = new byte[1024];
					// read returns -1 at end of stream, and each positive count is written as is,
					// so a 2500-byte asset is written as 1024, 1024 and 452 bytes.
					int len = fis.read(buf);
					while (len != -1) {
						fos.write(buf, 0, len);
						len = fis.read(buf);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy leaves no file behind, so the next call copies again.
				file.delete();
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 判断应用否有安装
	 * @param context 上下文
	 * @param packageName 应用包名
	 */
	public static boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		// Flag 0 asks for basic package info only, which is enough to read packageName.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			// The match ignores case; the method returns true on the first hit and false only
			// after scanning every installed package.
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

}

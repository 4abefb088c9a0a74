// Stand-in for the ShareSDK library's Platform: an account is authorised only when a test has set
// one (ShareSDK.setAccountForTest). showUser and share report to the listener on the main thread:
// showUser onComplete with the test's account, otherwise onCancel; share onCancel, or what a test
// set with ShareSDK.setShareResultForTest.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private PlatformActionListener listener;
	/** The account authorising yields (set by a test), and the authorised one. */
	PlatformDb account;
	PlatformDb db = new PlatformDb(null, null, null);
	String shareResult;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db = new PlatformDb(null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on makes no difference here. */
	public void SSOSetting(boolean disable) {
	}

	/** Authorises with the account a test set and reports it; without one, the user cancels. */
	public void showUser(String account) {
		post(new Runnable() {
			@Override
			public void run() {
				if (Platform.this.account != null) {
					db = Platform.this.account;
					// The result map is always empty here; ShareSDK passes the user's profile
					// fields in it.
					listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				} else {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
				}
			}
		});
	}

	public void share(ShareParams params) {
		final String result = shareResult;
		post(new Runnable() {
			@Override
			public void run() {
				if ("complete".equals(result)) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else if ("error".equals(result)) {
					listener.onError(Platform.this, ACTION_SHARE, new Throwable("share failed"));
				} else {
					listener.onCancel(Platform.this, ACTION_SHARE);
				}
			}
		});
	}

	private void post(final Runnable report) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(report);
		}
	}

	public static class ShareParams {
		private String title;
		private String text;
		private String imageUrl;
		private String imagePath;
		private String titleUrl;
		private String url;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}

// Stand-in for the ShareSDK library: one Platform per name, kept for the process. No platform is
// authorised and no account can be authorised, unless a test sets one (setAccountForTest); sharing
// reports a cancel unless a test sets another result (setShareResultForTest). See Platform.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up here. */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	/**
	 * For tests only: the account the user has on a platform (e.g. QQ.NAME). The platform is then
	 * authorised with it, and authorising again (showUser) yields it even after removeAccount().
	 * A null userId takes the account away again.
	 */
	public static void setAccountForTest(String platformName, String userId, String userName, String userIcon) {
		Platform platform = getPlatform(platformName);
		platform.account = userId == null ? null : new PlatformDb(userId, userName, userIcon);
		platform.db = platform.account != null ? platform.account : new PlatformDb(null, null, null);
	}

	/**
	 * For tests only: how sharing on a platform ends, "complete" or "error"; null (the default)
	 * reports a cancel.
	 */
	public static void setShareResultForTest(String platformName, String result) {
		getPlatform(platformName).shareResult = result;
	}
}

/*
 * Checks the launch screen's start-up work: it stores a device token and, when an account is
 * stored, logs in with it before MainActivity is started, clearing a stored password the server
 * refuses.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.PreferencesUtil;

import org.junit.Test;

public class LaunchActivityTest extends AppTestBase {

	@Test
	public void registersTheDeviceAndOpensTheMainScreen() {
		start(LaunchActivity.class);
		idleFor(300);
		// The token is read back with an empty default, so an empty string means registration has
		// not finished yet.
		waitFor(() -> !PreferencesUtil.getString("deivceTokenId", "").isEmpty());
		idleFor(300);
		nextStarted(MainActivity.class);
	}

	@Test
	public void logsInWithTheStoredAccountFirst() {
		User user = loginNewUser("secret1");
		PreferencesUtil.putMd5String("userName", user.getUsername());
		PreferencesUtil.putMd5String("passWord", MyUtils.md5("secret1"));
		String oldToken = user.getToken();
		start(LaunchActivity.class);
		idleFor(300);
		// A changed token on the current user shows that the stored account logged in again,
		// replacing the session loginNewUser made.
		waitFor(() -> !oldToken.equals(MyApplication.getInstance().getCurrentUser().getToken()));
		idleFor(300);
		nextStarted(MainActivity.class);
		assertEquals(MyUtils.md5("secret1"), PreferencesUtil.getMd5String("passWord"));
	}

	@Test
	public void forgetsAStoredPasswordTheServerRefuses() {
		User user = loginNewUser("secret1");
		PreferencesUtil.putMd5String("userName", user.getUsername());
		PreferencesUtil.putMd5String("passWord", "wrong-one");
		start(LaunchActivity.class);
		idleFor(300);
		// A refused login leaves no current user and removes the stored password, yet the main
		// screen still opens.
		waitFor(() -> MyApplication.getInstance().getCurrentUser() == null);
		assertNull(PreferencesUtil.getMd5String("passWord"));
		idleFor(300);
		nextStarted(MainActivity.class);
	}
}

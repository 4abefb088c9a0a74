package com.valneria.aichegoUser;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the host. With the backend stand-in behind the proxy setting, it
 * launches LaunchActivity, follows the app to MainActivity, prints the texts on the screen and
 * writes a PNG of it to target/start.png. Run by the README's start command, not by the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in on 127.0.0.1:" + server.getPort());
		start(LaunchActivity.class);
		idleFor(300);
		// The app stores its device token under "deivceTokenId", spelled this way. Once it is
		// there, device registration has finished.
		waitFor(() -> !com.valneria.aichegoUser.utils.PreferencesUtil.getString("deivceTokenId", "").isEmpty());
		idleFor(300);
		// LaunchActivity only asks for MainActivity, so it is built here from that intent.
		Activity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
		final ViewGroup articles = (ViewGroup) main.findViewById(R.id.shouye_new_found_layout);
		// The home articles come from the server; the screen is pictured only once at least one is
		// shown.
		waitFor(() -> articles.getChildCount() > 0);
		settle(1000);
		View root = main.getWindow().getDecorView();
		// The window is given a fixed 480×800 size. The bitmap below has the same size, so the
		// whole screen is drawn into it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen: " + main.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("Picture of the screen: target/start.png");
	}

	private static void printTexts(View v) {
		// Hidden and gone subtrees are skipped, so only texts a user could see are printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

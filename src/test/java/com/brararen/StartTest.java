/*
 * Launches each flavour's MainActivity through one helper. It checks that the GameActivity log
 * names every class in EXTENSIONS as started, and that BinkVideo's first log line reports holding
 * an AssetManager. It also checks that a deep link delivered with newIntent becomes the running
 * activity's intent. Both flavours go through the same checks, so every listed extension is
 * expected to start in both.
 */
package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Fully qualified class names, each expected in the log as "started " followed by the name.
	 */
	private static final String[] EXTENSIONS = {
		"com.brararen.Device", "com.brararen.Firebase", "com.brararen.AppsFlyer",
		"com.brararen.SingularNative", "com.brararen.BinkVideo", "com.brararen.Share",
		"com.brararen.ads.GmaAds", "com.brararen.ads.UmpConsent",
		"com.brararen.extension.authentication.HxAuthentication",
		"com.brararen.extension.backup.HxBackup", "com.brararen.extension.facebook.Facebook",
		"com.brararen.extension.helpshift.HxHelpshift",
		"com.brararen.extension.nativekeyboard.NativeKeyboard"
	};

	private void startsWithEveryExtension(Class<? extends Activity> flavour) {
		ActivityController<? extends Activity> controller = Launcher.launch(flavour, new Intent());
		List<String> started = Launcher.logged("GameActivity");
		for (String extension : EXTENSIONS) {
			// The class name is the assertion message, so a failure names the extension that did
			// not start.
			assertTrue(extension, started.contains("started " + extension));
		}
		assertTrue(Launcher.logged("BinkVideo").get(0).startsWith("native side holds android.content.res.AssetManager"));

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cats://open/42"));
		controller.newIntent(link);
		// assertSame checks identity, not equality: getIntent must return this very link object.
		assertSame(link, controller.get().getIntent());
	}

	@Test
	public void clientStarts() {
		startsWithEveryExtension(com.brararen.cats.client.MainActivity.class);
	}

	@Test
	public void dev2Starts() {
		startsWithEveryExtension(com.brararen.cats.dev2.MainActivity.class);
	}
}

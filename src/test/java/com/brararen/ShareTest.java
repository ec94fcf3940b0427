/*
 * Checks the Share extension on a running MainActivity. A text share must start an ACTION_SEND
 * activity and answer the callback once with 1. A screenshot share on the JVM must stop while
 * reading pixels, start nothing and still answer 1. The manifest's FileProvider must map the saved
 * screenshot to a content URI. Permission results handed to the activity must be visible through
 * PermissionsManager. In each Share test the activity is launched before a fresh Launcher.Answers
 * is registered with Share.init, so answers from earlier tests do not mix in.
 */
package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brararen.cats.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void sharesTextAndAnswersDone() {
		Launcher.launch(MainActivity.class, new Intent());
		Launcher.Answers answers = new Launcher.Answers();
		Share.init(answers);

		Share.presentText("Look at my cats!");
		Launcher.idle();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/*", sent.getType());
		assertEquals("Look at my cats!", sent.getStringExtra(Intent.EXTRA_TEXT));
		// Presenting the text answers exactly one call, call1(1), once the test has idled.
		assertEquals(Arrays.asList("call1(1)"), answers.calls);
	}

	@Test
	public void screenshotStopsAtTheDirectBufferOnTheJvm() {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		Launcher.Answers answers = new Launcher.Answers();
		Share.init(answers);

		Share.presentScreenshot("Look", "Title");
		Launcher.idle();
		// On the JVM a direct buffer has no backing array, so pixels.array() throws where ART's
		// does not: the share is skipped and the game is still released.
		assertTrue(Launcher.logged("Share").contains("java.lang.UnsupportedOperationException"));
		// Nothing was started because the share was skipped, yet the callback still receives its
		// single call1(1).
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Arrays.asList("call1(1)"), answers.calls);

		// The rest of the path: the manifest's FileProvider serves the saved screenshot.
		File image = new File(activity.getExternalFilesDir(null), "screenshot.png");
		// The authority must match the provider in the manifest. The expected URI places a file
		// from getExternalFilesDir(null) under the external_files path name.
		Uri uri = FileProvider.getUriForFile(activity, "com.brararen.cats.client.provider", image);
		assertEquals("content://com.brararen.cats.client.provider/external_files/screenshot.png", uri.toString());
	}

	@Test
	public void permissionResultsReachThePermissionsManager() {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		String camera = Manifest.permission.CAMERA;
		String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		// Request code 1 carries two results, with camera granted and storage denied. A permission
		// never reported, RECORD_AUDIO here, reads back as NOT_FOUND.
		activity.onRequestPermissionsResult(1, new String[] {camera, storage},
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(Permissions.GRANTED, PermissionsManager.getInstance().getPermission(camera));
		assertEquals(Permissions.DENIED, PermissionsManager.getInstance().getPermission(storage));
		assertEquals(Permissions.NOT_FOUND, PermissionsManager.getInstance().getPermission(Manifest.permission.RECORD_AUDIO));

		// A later result under another request code replaces storage's DENIED with GRANTED.
		activity.onRequestPermissionsResult(2, new String[] {storage}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Permissions.GRANTED, PermissionsManager.getInstance().getPermission(storage));
	}
}

/*
 * Checks the backup extension. HxBackup's write, read and remove answer a callback with status
 * codes. The manifest's backup agent registers a SharedPreferences helper for the Backup group.
 * Storage resolves an app folder under public shared storage and refuses when storage is
 * unmounted. The agent test builds the agent by reflection from ApplicationInfo, then reads
 * private framework fields to inspect its helpers.
 */
package com.brararen.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.backup.BackupAgent;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;
import com.brararen.extension.backup.HxBackup;
import com.brararen.extension.backup.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void writesReadsAndRemovesEntries() {
		Launcher.launch(MainActivity.class, new Intent());
		Launcher.Answers answers = new Launcher.Answers();
		HxBackup.write("save", "{\"cats\":12}", answers);
		HxBackup.read("save", "ignored", answers);
		HxBackup.read("missing", "ignored", answers);
		HxBackup.remove("save", answers);
		HxBackup.read("save", "ignored", answers);
		Launcher.idle();
		// Write and remove answer call1(1). A read answers call2 with the value and 1, or with
		// null and -2 when the key is absent, including after removal. The second read argument
		// never appears in an answer.
		assertEquals(Arrays.asList("call1(1)", "call2({\"cats\":12}, 1)", "call2(null, -2)", "call1(1)", "call2(null, -2)"), answers.calls);
	}

	@Test
	public void theManifestsBackupAgentBacksUpTheBackupFile() throws Exception {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		ApplicationInfo info = activity.getApplicationInfo();
		assertEquals("com.brararen.extension.backup.HxBackupAgent", info.backupAgentName);

		// As the backup service does: the agent named in the manifest, attached to the app.
		BackupAgentHelper agent = (BackupAgentHelper) Class.forName(info.backupAgentName).newInstance();
		agent.attach(activity.getApplicationContext());
		agent.onCreate();
		// mHelpers maps helper keys to helpers. Under the key Backup sits a
		// SharedPreferencesBackupHelper covering one preferences group, also named Backup.
		Map<?, ?> helpers = (Map<?, ?>) field(agent.getDispatcher(), "mHelpers");
		SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("Backup");
		assertArrayEquals(new String[] {"Backup"}, (String[]) field(helper, "mPrefGroups"));
	}

	/**
	 * getDeclaredField only sees fields declared on the object's own class; inherited fields throw
	 * NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void storageUsesTheAppsFolderOnSharedStorage() throws Exception {
		// Storage is mounted before the launch. The resolved folder is Cats under the public
		// Brararen directory, and it exists afterwards, so the call creates it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launcher.launch(MainActivity.class, new Intent());
		assertEquals("Cats", Storage.getAppName());
		File folder = Storage.getExternalStorageDirectory();
		assertEquals(new File(Environment.getExternalStoragePublicDirectory("Brararen"), "Cats"), folder);
		assertTrue(folder.isDirectory());
		assertEquals(new File(folder, "save.json"), Storage.getExternalStorageFile("save.json"));

		// Once storage is unmounted, the same call throws IllegalStateException with this message
		// instead of returning a folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		try {
			Storage.getExternalStorageDirectory();
			fail();
		} catch (IllegalStateException expected) {
			assertEquals("External storage is not mounted", expected.getMessage());
		}
	}
}

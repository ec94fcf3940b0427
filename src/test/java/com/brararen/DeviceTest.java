/*
 * Drives the Device bridge through a launched MainActivity: deep-link reading across resumes,
 * device and locale facts, the advertising id and review fallbacks, local notifications kept as
 * alarms plus a preferences set of ids, the date prompt, memory-pressure reports, the email intent
 * and the push-token callback. Answers to the game go through a Launcher.Answers set with
 * Device.setNativeCallback or a similar setter. Robolectric shadows supply what the emulated
 * device lacks: memory info, a display cutout, installer names and resolvable activities.
 */
package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.net.Uri;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewRootImpl;

import com.facebook.device.yearclass.YearClass;

import com.brararen.cats.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void deepLinkIsReadAtEachResume() {
		// The URL comes from the launching intent's data and is read again at each resume.
		ActivityController<MainActivity> controller = Launcher.launch(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("cats://open/start")));
		assertEquals("cats://open/start", Device.getOpenedFromURL());
		// Consuming clears the URL to "" until a later resume brings a new one.
		Device.consumeOpenedFromURL();
		assertEquals("", Device.getOpenedFromURL());

		// A new intent delivered while paused is not seen until resume, so the old, consumed value
		// stays.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cats://open/next")));
		assertEquals("", Device.getOpenedFromURL());
		controller.resume();
		assertEquals("cats://open/next", Device.getOpenedFromURL());

		// An intent with no data resets the URL to "" rather than keeping the last one.
		controller.pause().newIntent(new Intent(Intent.ACTION_MAIN)).resume();
		assertEquals("", Device.getOpenedFromURL());
	}

	@Test
	public void deviceFacts() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4_000_000_000L;
		memory.availMem = 1_500_000_000L;
		// The memory info must be set before launch so the values below come from this object.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Locale.setDefault(Locale.US);
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		// Insets of 80 at the top and 40 at the bottom become the top and bottom notch heights
		// asserted below.
		attachWithCutout(activity, new DisplayCutout(Insets.of(0, 80, 0, 40), null, null, null, null));

		// These values come from Robolectric's emulated device and the US default locale.
		assertEquals("15", Device.getVersion());
		assertEquals("robolectric", Device.getModel());
		assertEquals("en", Device.getLanguage());
		assertEquals("US", Device.getCountryCode());
		assertEquals("USD", Device.getCurrencyCode());
		assertEquals("$", Device.getCurrencySymbol());
		// Currency code and symbol follow the default locale at each call, not at launch, so
		// switching to Germany gives EUR and €.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("EUR", Device.getCurrencyCode());
		assertEquals("€", Device.getCurrencySymbol());
		// Puts the default locale back, since it is global to the JVM.
		Locale.setDefault(Locale.US);

		assertEquals(YearClass.get(RuntimeEnvironment.getApplication()), Device.getYearClass());
		// Bytes come back as doubles taken straight from the memory info set above.
		assertEquals(4_000_000_000.0, Device.getMemoryTotalBytes(), 0);
		assertEquals(1_500_000_000.0, Device.getMemoryAvailableBytes(), 0);
		assertEquals(48f, Device.getNavigationBarHeight(), 0);
		assertEquals(80, Device.getTopNotchHeight());
		assertEquals(40, Device.getBottomNotchHeight());
		assertEquals("No IDFV", Device.getIdfv());

		// Without a recorded installer package the app counts as a sandbox build; once the store
		// installer is recorded it does not.
		assertTrue(Device.isSandbox());
		activity.getPackageManager().setInstallerPackageName("com.brararen.cats.client", "com.android.vending");
		assertFalse(Device.isSandbox());
	}

	/** Attaches the window again on a display with a cutout, which Robolectric's windows lack. */
	private static void attachWithCutout(Activity activity, DisplayCutout cutout) {
		// The decor view is removed and added again so that a fresh view root exists whose insets
		// state can be replaced.
		View decor = activity.getWindow().getDecorView();
		activity.getWindowManager().removeViewImmediate(decor);
		activity.getWindowManager().addView(decor, activity.getWindow().getAttributes());
		InsetsController insets = ((ViewRootImpl) decor.getParent()).getInsetsController();
		// A copy of the current insets state with the cutout set is pushed through the controller,
		// then idling runs the resulting layout pass.
		InsetsState state = new InsetsState(insets.getState(), true);
		state.setDisplayCutout(cutout);
		insets.onStateChanged(state);
		Launcher.idle();
	}

	@Test
	public void advertisingIdAndReviewAnswerWithoutPlayServices() throws Exception {
		Launcher.launch(MainActivity.class, new Intent());
		Launcher.Answers answers = new Launcher.Answers();
		Device.setNativeCallback(answers);

		Device.getIdfa();
		// Without Google Play services the advertising id is answered as an empty type 4, from
		// another thread, hence the wait.
		Launcher.idleUntil(() -> !answers.calls.isEmpty());
		assertEquals(Arrays.asList("call1({\"type\":\"4\",\"idfa\":\"\"})"), answers.calls);

		// Review has no service to call here and only logs its failure under "Device".
		Device.review();
		Launcher.idleUntil(() -> Launcher.logged("Device").contains("Review method failed on android!"));
		assertTrue(Launcher.logged("Device").contains("Review method failed on android!"));
	}

	@Test
	public void localNotifications() throws Exception {
		ActivityController<MainActivity> controller = Launcher.launch(MainActivity.class, new Intent());
		MainActivity activity = controller.get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// An epoch time in milliseconds; the alarm drops its 234 milliseconds.
		double time = 1703936131234.0;
		// Scheduling the same id again replaces its alarm: two calls for "daily" and one for
		// "weekly" leave two alarms and two stored ids.
		Device.scheduleNotification("daily", "Cats", "Come back", time);
		Device.scheduleNotification("weekly", "Cats", "A gift waits", time);
		Device.scheduleNotification("daily", "Cats", "Come back now", time + 60000);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(new HashSet<String>(Arrays.asList("daily", "weekly")), ids(activity));

		ShadowAlarmManager.ScheduledAlarm weekly = alarms.getScheduledAlarms().get(0);
		// "daily" was moved to 1703936191000 (time + 60000, less its 234 ms), so the only alarm at
		// 1703936131000 is the "weekly" one.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() == 1703936131000L) weekly = alarm;
		}
		assertEquals(1703936131000L, weekly.getTriggerAtMs());

		// Every alarm except those for the listed ids is cancelled; the one left must carry the
		// same pending intent as "weekly".
		Device.cancelAllNotificationsExcept(new String[] {"weekly"});
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(weekly.operation, alarms.getScheduledAlarms().get(0).operation);

		// Firing posts the notification with the id as tag and the id's hashCode as its number,
		// and drops the id from the stored set.
		alarms.fireAlarm(weekly);
		Launcher.idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification("weekly", "weekly".hashCode()));
		assertEquals(new HashSet<String>(Arrays.asList("daily")), ids(activity));
		File stored = new File(activity.getDataDir(), "shared_prefs/com.brararen.notification.xml");
		// Checks the preferences file itself, so the id is gone from disk and not only from the
		// in-memory set.
		assertFalse(new String(Files.readAllBytes(stored.toPath())).contains("weekly"));

		Device.scheduleNotification("weekly", "Cats", "A gift waits", time);
		Device.scheduleNotification("daily", "Cats", "Come back", time);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Cancelling all clears every alarm that was scheduled.
		Device.cancelAllNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// A launch not started from a notification reports null.
		assertNull(Device.checkLaunchNotification());
		// The content intent of the posted notification starts the activity as a tap would; the
		// activity then reports the notification's id.
		Intent tapped = shadowOf(shadowOf(notifications).getNotification("weekly", "weekly".hashCode()).contentIntent).getSavedIntent();
		Launcher.launch(MainActivity.class, tapped);
		assertEquals("weekly", Device.checkLaunchNotification());
	}

	/**
	 * Null when no notification was ever stored.
	 */
	private static Set<String> ids(Context context) {
		return context.getSharedPreferences("com.brararen.notification", Context.MODE_PRIVATE).getStringSet("ids", null);
	}

	@Test
	public void datePromptAnswersTheChosenDate() {
		Launcher.launch(MainActivity.class, new Intent());
		Launcher.Answers answers = new Launcher.Answers();
		Device.setNativeCallback(answers);

		Device.promptForDate(1709251200000.0, "Birthday"); // 2024-03-01
		Launcher.idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2024, dialog.getDatePicker().getYear());
		// DatePicker months are zero-based, so 2 is March.
		assertEquals(2, dialog.getDatePicker().getMonth());
		// Month 8 is September; the answer writes months from 1, giving "2024-09-05".
		dialog.updateDate(2024, 8, 5);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"type\":\"6\",\"date\":\"2024-09-05\"})"), answers.calls);
	}

	@Test
	public void memoryPressureIsReported() {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		Launcher.Answers answers = new Launcher.Answers();
		Device.setNativeCallback(answers);

		// The raw trim level is passed on as severity: RUNNING_LOW is 10 and sets
		// isRunningPressure, BACKGROUND is 40 and sets isBackgroundOrUiHidden.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		assertEquals(Arrays.asList(
				"call1({\"type\":\"1\",\"severity\":10,\"isRunningPressure\":true,\"isBackgroundOrUiHidden\":false})",
				"call1({\"type\":\"1\",\"severity\":40,\"isRunningPressure\":false,\"isBackgroundOrUiHidden\":true})"),
				answers.calls);
	}

	@Test
	public void emailAttachesTheFilesThatExist() throws Exception {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		File log = new File(activity.getFilesDir(), "log.txt");
		assertTrue(log.createNewFile());
		String[] attachments = {log.getPath(), new File(activity.getFilesDir(), "missing.txt").getPath()};

		// False while no installed activity handles ACTION_SEND.
		assertFalse(Device.presentEmail("help@cats.example", "Help", "Body", attachments));

		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		// Registers a mail app's compose activity with an ACTION_SEND filter so the intent
		// resolves.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gmail);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gmail, new IntentFilter(Intent.ACTION_SEND));
		assertTrue(Device.presentEmail("help@cats.example", "Help", "Body", attachments));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Only the existing file is attached, as one stream through the app's file provider
		// authority; the missing file is skipped.
		assertEquals(Uri.parse("content://com.brararen.cats.client.provider/files/log.txt"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The read grant lets the receiving app open the content URI.
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("help@cats.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void pushTokenNeedsItsCallback() {
		Launcher.launch(MainActivity.class, new Intent());
		Launcher.Answers answers = new Launcher.Answers();
		// With no callback set, the token is dropped and never answered.
		Device.setUpdateTokenRegistrationCallback(null);
		Device.onUpdateRegistrationToken("dropped");
		Launcher.idle();
		Device.setUpdateTokenRegistrationCallback(answers);
		Device.onUpdateRegistrationToken("token-1");
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"type\":\"3\",\"token\":\"token-1\"})"), answers.calls);

		// These calls are checked only for their log lines or for not throwing.
		Device.initialize();
		Device.trace("traced");
		Device.registerUserNotificationSettings();
		Device.createUiVisibilityListener();
		assertTrue(Launcher.logged("Device").containsAll(Arrays.asList("initialize", "traced")));
	}
}

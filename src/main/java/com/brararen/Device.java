/*
 * Bridges the Haxe side of the app to Android device services through static calls and JSON
 * events. Lifecycle overrides fill shared static state: onCreate stores the context and review
 * manager and registers the notification channel, onResume captures the launch URI, and
 * onAttachedToWindow reads the notch insets. Static getters return that state or query the system.
 * Asynchronous results (advertising id, chosen date, memory pressure, push token) go back as JSON
 * strings with a numeric "type" field, through onNativeCallback or
 * onUpdateRegistrationTokenCallback, which the Haxe side must set first. Local notifications are
 * alarms keyed by tag.hashCode(), and their tags are kept in a SharedPreferences string set so
 * they can be cancelled later.
 */
package com.brararen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.DatePicker;

import androidx.core.content.FileProvider;

import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

public class Device extends Extension {

	private static final String TAG = "Device";

	/**
	 * Event codes sent as the string value of the "type" field in every JSON payload, so the Haxe
	 * side can tell which event arrived on the shared callback.
	 */
	private static final int EVENT_TYPE_MEMORY_WARNING = 1;
	private static final int EVENT_TYPE_TOKEN_REGISTER_SUCCESS = 3;
	private static final int EVENT_TYPE_GET_IDFA = 4;
	private static final int EVENT_TYPE_UI_VISIBILITY_CHANGE = 5;
	private static final int EVENT_TYPE_PROMPT_DATE_RESPONSE = 6;
	private static final int EVENT_TYPE_BACK_BUTTON = 7;

	/**
	 * The channel id is used both to create the channel in onCreate and to build notifications on
	 * API 26 and later, so the two must stay equal.
	 */
	private static String NOTIFICATION_CHANNEL_DESC = "event notifications";
	private static String NOTIFICATION_CHANNEL_TITLE = "event notifications";
	public static String NOTIFICATION_CHANNEL_ID = "notification_channel_id";

	public static int NOTIFICATION_COLOR = 0xFF8800;

	/**
	 * Safe-area insets in pixels, filled once in onAttachedToWindow; they stay 0 below API 28 or
	 * when the window has no cutout.
	 */
	private static int topNotchHeight;
	private static int bottomNotchHeight;
	private static HaxeObject onUpdateRegistrationTokenCallback;
	private static HaxeObject onNativeCallback;

	private final static String EMPTY_STRING = "";

	private static Context context;
	private static Uri intentData;

	/**
	 * -2 is the "not computed yet" sentinel for getYearClass, which replaces it with the library's
	 * result on the first call.
	 */
	private static int year = -2;

	/**
	 * Serializes scheduleNotification and the cancel methods, which all read and rewrite the same
	 * SharedPreferences id set.
	 */
	private static Object staticLock = new Object();

	private static ReviewInfo reviewInfo;
	private static ReviewManager reviewManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate Device");

		super.onCreate(savedInstanceState);

		context = mainActivity;

		reviewManager = ReviewManagerFactory.create(context);

		// Notification channels exist only from API 26; creating a channel whose id already exists
		// does not reset the importance the user chose.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					NOTIFICATION_CHANNEL_TITLE,
					importance);
			channel.setDescription(NOTIFICATION_CHANNEL_DESC);

			// Hides these notifications entirely on the lock screen; low importance with vibration
			// off keeps them silent.
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(true);
			channel.enableVibration(false);
			channel.setVibrationPattern(new long[]{0});

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(
					Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.d(TAG, "onResume Device.java");
		// Re-read on every resume, so the URI cleared by consumeOpenedFromURL comes back if the
		// activity's intent still carries it.
		Intent i = mainActivity.getIntent();
		if (i != null) intentData = i.getData();
	}

	@SuppressLint("NewApi")
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// DisplayCutout is only available from API 28 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

			try {

				// getRootWindowInsets can return null when the view is not attached yet; the
				// resulting exception is swallowed and the old inset values stay.
				DisplayCutout dc = mainActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

				if (dc != null) {
					topNotchHeight = dc.getSafeInsetTop();
					bottomNotchHeight = dc.getSafeInsetBottom();
				}

			} catch (Exception ignored) {

			}

		}
	}

	/**
	 * Returns an empty string rather than null when the app was not opened from a URI.
	 */
	public static String getOpenedFromURL() {
		return intentData != null ? intentData.toString() : "";
	}

	public static void consumeOpenedFromURL() {
		intentData = null;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static void review() {
		if (reviewManager != null) {
			Log.d(TAG, "Running review method on android", null);
			// Runs asynchronously: the in-app review flow is launched only if the request task
			// succeeds and returns a ReviewInfo; failures are only logged.
			Task < ReviewInfo > request = reviewManager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener < ReviewInfo > () {
				@Override
				public void onComplete(Task < ReviewInfo > task) {
					if (task.isSuccessful()) {
						Log.d(TAG, "Task successful", null);
						reviewInfo = task.getResult();
						if (reviewInfo != null) {
							Log.d(TAG, "ReviewInfo assigned", null);
							reviewManager.launchReviewFlow(mainActivity, reviewInfo);
						}
					} else {
						Log.d(TAG, "Review method failed on android!", null);
					}
				}
			});
		} else {
			Log.d(TAG, "reviewManager does not exist!", null);
		}
	}

	public static void getIdfa() {

		// The advertising id lookup blocks, so it runs on an AsyncTask worker; onPostExecute then
		// runs on the main thread and sends the result to the Haxe side.
		new AsyncTask < Void, Void, String > () {
			@Override
			protected String doInBackground(Void...args) {
				String adIdString = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainContext.getApplicationContext());
					if (adInfo != null) {
						// Returns an empty id when the user limited ad tracking, when no info is
						// returned, or when the lookup throws, so the caller always receives a
						// string.
						if (!adInfo.isLimitAdTrackingEnabled()) {
							adIdString = adInfo.getId();
						}
					}
				} catch (Throwable ignored) {
				}
				return adIdString;
			}

			@Override
			protected void onPostExecute(String result) {

				try {
					JSONObject o = new JSONObject();
					o.put("type", String.valueOf(EVENT_TYPE_GET_IDFA));
					o.put("idfa", result);
					// Payload looks like {"type":"4","idfa":"..."}; if onNativeCallback was never
					// set the call throws and is caught and logged.
					onNativeCallback.call1("call1", o.toString());

				} catch (Exception e) {
					Log.d(TAG, "Error responding IDFA: " + e);
				}
			}
		}.execute();

	}

	/**
	 * Returns a fixed placeholder string.
	 */
	public static String getIdfv() {

		return "No IDFV";
	}

	public static int getYearClass() {
		// The year class is computed once and cached; later calls return the stored value.
		if (year == -2) {
			year = YearClass.get(mainContext.getApplicationContext());
		}
		return year;
	}

	public static String getLanguage() {

		return Locale.getDefault().getLanguage();
	}

	public static String getCurrencyCode() {

		// The default locale must carry a country with a known currency; otherwise
		// Currency.getInstance throws IllegalArgumentException to the caller.
		Currency currency = Currency.getInstance(Locale.getDefault());

		return currency.getCurrencyCode();
	}

	public static String getCountryCode() {
		// Reads the country from the activity's resource configuration rather than
		// Locale.getDefault(), so it follows the locale the resources were loaded with.
		android.content.res.Configuration conf = mainActivity.getResources().getConfiguration();
		return conf.locale.getCountry();
	}

	public static String getCurrencySymbol() {

		return Currency.getInstance(Locale.getDefault()).getSymbol();
	}

	public static double getMemoryTotalBytes() {
		// getMemoryInfo returns a zeroed MemoryInfo without an activity, so both memory getters
		// then return 0.
		ActivityManager.MemoryInfo memory = getMemoryInfo();
		return memory.totalMem;
	}

	public static double getMemoryAvailableBytes() {
		ActivityManager.MemoryInfo memory = getMemoryInfo();
		return memory.availMem;
	}

	private static boolean hasNavBar() {

		Resources resources = mainActivity.getResources();
		// If the system exposes the config_showNavigationBar flag, that value decides. Otherwise
		// an on-screen bar is assumed only when the device has neither a permanent menu key nor a
		// hardware back key.
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			return resources.getBoolean(id);
		} else {
			boolean hasMenuKey = ViewConfiguration.get(mainActivity).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			return !hasMenuKey && !hasBackKey;
		}
	}

	public static float getNavigationBarHeight() {

		Resources resources = mainActivity.getResources();
		// getDimension returns the size already converted to pixels; 0 is returned when the
		// platform has no such resource.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			return resources.getDimension(id);
		}

		return 0;
	}

	public static int getTopNotchHeight() {

		return topNotchHeight;
	}

	public static int getBottomNotchHeight() {

		return bottomNotchHeight;
	}

	public static boolean isSandbox() {
		boolean result = false;
		try {
			// Reports true when no installer package is recorded, as with installs pushed directly
			// rather than through a store. Returns false if the lookup throws.
			final Context context = mainActivity;
			final PackageManager pm = context.getPackageManager();
			String installer = pm.getInstallerPackageName(context.getPackageName());
			result = TextUtils.isEmpty(installer);
		} catch (Throwable error) {
			Log.e(TAG, "Sandbox verification error: " + error.getMessage());
		}
		return result;
	}

	/**
	 * Date picker dialog that reports the chosen date to its Callback as a zero-padded
	 * "yyyy-MM-dd" string.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		public interface Callback {
			void onComplete(String date);
		}

		public DatePickerFragment(double milliseconds, DatePickerFragment.Callback callback) {
			super();
			this.milliseconds = milliseconds;
			this.callback = callback;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			// A value of 0 or below opens the picker on the current date; otherwise the epoch
			// milliseconds are truncated to long and used as the start date.
			if (this.milliseconds > 0) {
				c.setTimeInMillis((long) this.milliseconds);
			}

			int year = c.get(Calendar.YEAR);
			// Calendar months are zero-based, and DatePickerDialog takes them the same way;
			// onDateSet adds 1 back.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			final DatePickerDialog dialog = new DatePickerDialog(mainActivity, this, year, month, day);
			return dialog;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The callback fires only while the picker view is on screen.
			if (view.isShown()) {
				String y = Integer.toString(year);
				// Example: month 0 and day 5 become "01" and "05", giving "<year>-01-05".
				String m = String.format("%02d", month + 1);
				String d = String.format("%02d", day);
				String date = y + "-" + m + "-" + d;
				this.callback.onComplete(date);
			}
		}

		private double milliseconds;
		private Callback callback;
	}

	public static void setUpdateTokenRegistrationCallback(HaxeObject inCallback) {
		Log.d(TAG, "setUpdateTokenRegistrationCallback");
		onUpdateRegistrationTokenCallback = inCallback;
	}

	public static void registerUserNotificationSettings() {}

	public static String checkLaunchNotification() {

		// Returns the tag that scheduleNotification put in the tapped notification's intent, or
		// null when the activity was not started from one.
		Intent intent = mainActivity.getIntent();

		return intent.getStringExtra("notification.id");
	}

	public static void initialize() {
		Log.d(TAG, "initialize");
	}

	public static void trace(String msg) {
		Log.v(TAG, msg);
	}

	public static void shutdown()
	{
		// Kills the app's own process outright, with no lifecycle callbacks; System.exit follows
		// as a second stop.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(1); 
	}

	public static boolean presentEmail(String address, String subject, String body, String[] attachments) {

		ArrayList<Uri> uris = new ArrayList<>();

		// Paths that do not exist are skipped silently, and a path that fails to convert to a
		// content URI is logged and skipped, so the mail can go out with fewer attachments than
		// requested.
		for (int i = 0; i < attachments.length; ++i) {

			try {

				File file = new File(attachments[i]);

				if ( ! file.exists() ) continue;

				// A file: URI may not leave the app, so the manifest's FileProvider shares it.
				uris.add(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".provider", file));

			} catch (Exception e) {

				Log.e( TAG, "Failed to attach: ", e);
			}

		}

		// Two or more URIs need ACTION_SEND_MULTIPLE; zero or one use ACTION_SEND.
		Intent intent = new Intent( uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		// Targets one specific mail app's compose activity by class name rather than offering a
		// chooser.
		intent.setClassName( "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail" );
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address} );
		intent.putExtra(Intent.EXTRA_SUBJECT, subject );
		intent.putExtra(Intent.EXTRA_TEXT, body );
		// Lets the receiving app read the content URIs attached as extras.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if ( uris.size() == 1 ) {

			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));

		} else if ( uris.size() > 1 ) {

			intent.putExtra(Intent.EXTRA_STREAM, uris);
		}

		// Returns false without starting anything when the named compose activity is not
		// installed.
		if (mainActivity.getPackageManager().resolveActivity(intent, 0) != null) {
			
			mainActivity.startActivity(intent);

			return true;

		} else {

			return false;
		}
	}

	public static void scheduleNotification(String tag, String title, String message, double timeInMillis) {

		// The whole schedule, alarm and id-store sequence runs under staticLock, and any failure
		// is logged without being thrown to the caller.
		synchronized( staticLock ) {

			try {

				Log.e(TAG, "scheduleNotification: " + tag );

				Activity activity = mainActivity;

				// Without a mipmap/icon resource no notification can be built, so the method
				// returns before setting an alarm or recording the tag.
				int smallIcon = activity.getResources().getIdentifier("icon", "mipmap", activity.getPackageName());

				if (smallIcon == 0) {
					Log.e("mino", "Missing res : mipmap/icon");
					return;
				}

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				simpleDateFormat.setTimeZone(cal.getTimeZone());
				// Example: a timeInMillis ending in ...123 ms becomes an alarm time ending in
				// ...000 after the round trip below.
				Date date = new Date((long) timeInMillis);

				// round-trip through the formatter, which drops the milliseconds
				long alarmStartTime = simpleDateFormat.parse(simpleDateFormat.format(date)).getTime();

				// Tapping the notification reopens this activity; checkLaunchNotification later
				// reads the "notification.id" extra stored here.
				Intent targetIntent = new Intent(activity, activity.getClass());
				targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				targetIntent.putExtra("notification.id", tag);
				targetIntent.putExtra(Intent.EXTRA_TITLE, title);
				targetIntent.putExtra(Intent.EXTRA_TEXT, message);
				targetIntent.putExtra("notification.time", alarmStartTime);


				Notification.Builder builder;

				// On API 26 and later the builder must name the channel created in onCreate.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					builder = new Notification.Builder(activity, NOTIFICATION_CHANNEL_ID);

				} else {

					builder = new Notification.Builder(activity);
				}

				builder.setSmallIcon(smallIcon);

				builder.setColorized(true);

				// Above API 30 a PendingIntent must declare its mutability. The request code
				// tag.hashCode() makes each tag map to its own PendingIntent, so rescheduling a
				// tag replaces the earlier one.
				Notification notification = builder
						.setColor(NOTIFICATION_COLOR)
						.setContentTitle(title)
						.setContentText(message)
						.setContentIntent(Build.VERSION.SDK_INT > Build.VERSION_CODES.R ?
								PendingIntent.getActivity(activity, tag.hashCode(), targetIntent, PendingIntent.FLAG_MUTABLE) :
								PendingIntent.getActivity(activity, tag.hashCode(), targetIntent, PendingIntent.FLAG_UPDATE_CURRENT))
						.setAutoCancel(true)
						.getNotification();

				// The fully built Notification travels as a parcelable extra to
				// NotificationReceiver, which the alarm broadcasts to at alarmStartTime.
				Intent notificationIntent = new Intent(activity, NotificationReceiver.class);
				notificationIntent.putExtra("notification.id", tag);
				notificationIntent.putExtra("notification", notification);
				// FLAG_CANCEL_CURRENT drops any earlier broadcast PendingIntent for the same tag
				// before this one is registered.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, tag.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime, pendingIntent);

				final SharedPreferences prefs = activity.getSharedPreferences("com.brararen.notification", Context.MODE_PRIVATE);
				// The set from getStringSet must not be modified in place, so it is copied before
				// the tag is added; duplicate tags collapse in the set.
				Set<String> scheduledNotificationIds = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));

				scheduledNotificationIds.add(tag);
				// commit writes synchronously, so the id is stored before the lock is released.
				prefs.edit().putStringSet("ids", scheduledNotificationIds).commit();

			} catch (Throwable error) {
				Log.e( TAG, "scheduleNotification() Error scheduling a notification", error );

			}
		}

    }

	public static void cancelAllNotifications() {

		synchronized( staticLock ) {

			Log.e(TAG, "cancelAllNotification() HEY !!");

			try {

				final Activity activity = mainActivity;
				final SharedPreferences prefs = activity.getSharedPreferences("com.brararen.notification", Context.MODE_PRIVATE);
				// Iterates over a copy of the stored tags and cancels each tag's alarm.
				final Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
				for( String id : ids ) {
					cancelNotification(activity,id);
				}

			} catch (Throwable error) {

				Log.e(TAG, "cancelAllNotifications() Error", error);
			}
		}
	}

	public static void cancelAllNotificationsExcept(String[] exclude) {

		synchronized( staticLock ) {

			Log.e(TAG, "cancelAllNotificationExcept() HEY !!");

			try {

				final Activity activity = mainActivity;
				final SharedPreferences prefs = activity.getSharedPreferences("com.brararen.notification", Context.MODE_PRIVATE);
				final Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
				for( String id : ids ) {
					// Tags listed in exclude keep their alarms; a tag that is excluded or
					// cancelled still stays in the stored set.
					if ( Arrays.asList( exclude ).contains( id) ) {
						Log.e(TAG, "skipping canceling of notification" + id);
					} else {
						cancelNotification(activity,id);
					}
				}

			} catch (Throwable error) {

				Log.e(TAG, "cancelAllNotificationsExcept() Error", error);
			}
		}
	}


	private static void cancelNotification(Context context, String id) {

		Intent notificationIntent = new Intent(context, NotificationReceiver.class);
		// Rebuilds the broadcast PendingIntent with the same receiver class and request code used
		// when scheduling. Extras are not part of PendingIntent matching, so this matches the
		// scheduled alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	private static ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Without an activity the MemoryInfo is returned with all fields zero.
		if (mainActivity == null) {
			return memory;
	}
		ActivityManager activityManager = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			activityManager.getMemoryInfo(memory);
		}
		return memory;
	}

	/**
	 * Shows the date picker and later sends {"type":"6","date":"yyyy-MM-dd"} to onNativeCallback
	 * when a date is chosen.
	 */
	public static void promptForDate(final double milliseconds, String title) {
		final DialogFragment fragment = new DatePickerFragment(milliseconds, new DatePickerFragment.Callback() {

			JSONObject jsonResponse = new JSONObject();

			public void onComplete(final String date) {

				// The result is posted to Extension.callbackHandler so the Haxe callback runs on
				// that handler's thread rather than inside the dialog's listener.
				Extension.callbackHandler.post(new Runnable() {
					public void run() {

						try {

							jsonResponse.put("type", String.valueOf(EVENT_TYPE_PROMPT_DATE_RESPONSE));
							jsonResponse.put("date", date);
							Log.d(TAG, "before call callback");
							onNativeCallback.call1("call1", jsonResponse.toString());
							Log.d(TAG, "after call callback");

						} catch (JSONException e) {

							Log.e(TAG, "promptForDate() Invalid JSON string: " + jsonResponse, e);

						}
					}
				});
	}
	});
		// The fragment tag is fixed, so every prompt uses the same name in the fragment manager.
		fragment.show(mainActivity.getFragmentManager(), "fragment.name.date_picker");
}

	public static void onUpdateRegistrationToken(final String token) {

		// Posted to Extension.callbackHandler; the JSON {"type":"3","token":...} is delivered only
		// if setUpdateTokenRegistrationCallback has stored a callback.
		Extension.callbackHandler.post(new Runnable() {
			public void run() {

				Log.d(TAG, "onUpdateRegistrationToken()");

				JSONObject o = new JSONObject();

				try {

					o.put("type", String.valueOf(EVENT_TYPE_TOKEN_REGISTER_SUCCESS));
					o.put("token", token);

					if( onUpdateRegistrationTokenCallback != null ) {

						onUpdateRegistrationTokenCallback.call1("call1", o.toString());
					}

				} catch (JSONException e) {

					Log.e( TAG, "onUpdateRegistrationToken() Invalid JSON string: " + o, e );

				}
			}
		});

	}

	/**
	 * Forwards each system trim-memory level to the Haxe side as a memory-warning event.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		nativeOnTrimMemory(level);
	}

	public static void setNativeCallback(HaxeObject onNative) {
		onNativeCallback = onNative;
	}

	private void nativeOnTrimMemory(int severity) {
		Log.d(TAG, "NativeOnTrimMemory severity=" + severity);
		// RUNNING_* levels arrive while the app is still in the foreground. UI_HIDDEN, BACKGROUND,
		// MODERATE and COMPLETE arrive once it is hidden or in the background. Any other level
		// sets both flags false, and the raw severity is always sent too.
		boolean isRunningPressure = severity == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE || severity == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || severity == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL;
		boolean isBackgroundOrUiHidden = severity == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || severity == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || severity == ComponentCallbacks2.TRIM_MEMORY_MODERATE || severity == ComponentCallbacks2.TRIM_MEMORY_COMPLETE;
		JSONObject o = new JSONObject();

		try {
			o.put("type", String.valueOf(EVENT_TYPE_MEMORY_WARNING));
			o.put("severity", severity);
			o.put("isRunningPressure", isRunningPressure);
			o.put("isBackgroundOrUiHidden", isBackgroundOrUiHidden);

			if (onNativeCallback != null) {
				onNativeCallback.call1("call1", o.toString());
			}

		} catch (JSONException e) {
			Log.e(TAG, "nativeOnTrimMemory() Invalid JSON string: " + o, e);
		}
	}

	public static void createUiVisibilityListener() {}
}

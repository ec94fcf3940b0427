/*
 * Connects the Haxe side to Firebase Analytics, Crashlytics, Messaging and Installations. onCreate
 * stores the analytics instance and starts an asynchronous fetch of the installation id. Every
 * analytics method needs that instance, so onCreate must run before any of them. Push-token
 * results go back to Haxe through doCallback as call2("call2", "FCMToken", token), on the UI
 * thread. The other static methods each build a Bundle and log one analytics event or set a
 * Crashlytics value.
 */
package com.brararen;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

public class Firebase extends Extension {

	private static final String TAG = "Firebase";

	/**
	 * The {@link HaxeObject} instance, used to communicate with the native
	 * Haxe code.
	 */
	private static HaxeObject onNativeCallback;

	/**
	 * Stays an empty string until the installation id fetch from onCreate succeeds, and stays
	 * empty if it fails.
	 */
	private static String firebaseInstanceId = "";

	private static FirebaseAnalytics mFirebaseAnalytics;

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate Firebase");
		// Taken from the application context so the instance outlives the activity.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity.getApplicationContext());
		super.onCreate(savedInstanceState);
		// Turns on export of message delivery metrics to BigQuery.
		FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);

		FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {

			if (task.isSuccessful()) {
				firebaseInstanceId = task.getResult();
			}
		});

	}


	public static void set_native_callback(HaxeObject inCallback) {
		onNativeCallback = inCallback;
	}

	/**
	 * Drops the call when there is no activity or no callback set; otherwise call2 runs later on
	 * the UI thread.
	 */
	public static void doCallback(final String fun,  final String event,  final String args) {

		if (mainActivity == null) return;

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (onNativeCallback != null) {
					onNativeCallback.call2(fun, event, args);
				}
			}
		});

	}

	public static void login() {

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.METHOD, "");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
	}

	public static String getInstanceId() {

		return firebaseInstanceId;
	}

	/**
	 * The token arrives asynchronously. A failed fetch still notifies Haxe, with an empty string
	 * as the token.
	 */
	public static void updateToken() {


		// Get token
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener < String > () {
					@Override
					public void onComplete(Task < String > task) {
						if (!task.isSuccessful()) {
							doCallback("call2", "FCMToken", "");
							return;
						}

						// Get new FCM registration token
						String result = task.getResult();

						doCallback("call2", "FCMToken", result);
					}
				});

	}

	public static void notifyNewFcmToken(String token) {

		doCallback("call2", "FCMToken", token);
	}

	public static void set(String key, String value) {

		FirebaseCrashlytics.getInstance().setCustomKey(key, value);
	}

	/**
	 * Sets the same id in Analytics and Crashlytics so reports from both can be matched.
	 */
	public static void set_user_id(String userId) {

		mFirebaseAnalytics.setUserId(userId);
		FirebaseCrashlytics.getInstance().setUserId(userId);
	}

	public static void join_group(String groupName) {

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.GROUP_ID, groupName);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, params);

	}

	public static void share(String contentType, String itemId) {

		String method = "";

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
		params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		params.putString(FirebaseAnalytics.Param.METHOD, method);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
	}

	public static void spend_virtual_currency(String itemName, int amount) {

		// The item name also serves as the virtual currency name; amount is stored as a long
		// value.
		String virtualCurrencyName = itemName;

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
		params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName);
		params.putLong(FirebaseAnalytics.Param.VALUE, amount);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
	}

	public static void present_offer(String itemId, String itemName, String itemCategory) {


		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
		// Logged under the standard view-promotion event.
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, params);
	}

	public static void tutorial_begin() {

		Bundle params = new Bundle();

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, params);
	}

	public static void tutorial_complete() {

		Bundle params = new Bundle();

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
	}

	public static void log_purchase(double price, String currency, String transactionId) {

		Bundle params = new Bundle();
		params.putDouble(FirebaseAnalytics.Param.VALUE, price);
		params.putString(FirebaseAnalytics.Param.CURRENCY, currency);

		// The transaction id is optional and left out when null or empty.
		if( transactionId != null && ! transactionId.isEmpty() ) {
			params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
		}

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
	}

	public static void log_event(String eventName, String[] params) {

		// params is a flat list of alternating keys and values, so an odd length is rejected and
		// no event is logged.
		if (params.length % 2 != 0) {
			Log.d(TAG, "log event requires the number of paramters to be a multiple of 2, since it's actually a key-value pair");
			return;
		}

		Bundle parameters = new Bundle();

		// Example: ["level","3","mode","hard"] becomes level="3" and mode="hard"; all values are
		// stored as strings.
		for (int i=0; i < params.length; i+=2) {
			parameters.putString(params[i], params[i+1]);
		}

		mFirebaseAnalytics.logEvent(eventName, parameters);
	}




}

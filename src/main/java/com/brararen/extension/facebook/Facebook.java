/*
 * Bridges Facebook Login and app-event logging to Haxe code. onCreate initialises the SDK, creates
 * the event logger and registers connectionCallback with LoginManager through callbackManager;
 * onActivityResult passes login results back into callbackManager. connect stores the Haxe
 * callback in hxCallback, then either starts a read-permission login or, when a token already
 * exists, reports success at once. Every outcome goes through onConnectionChange, which sends one
 * JSON string to that callback on the UI thread and clears it. The static fields are set in
 * onCreate, so connect and the log methods depend on it having run first.
 */
package com.brararen.extension.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends Extension {

	private static CallbackManager callbackManager;
	private static FacebookCallback<LoginResult> connectionCallback;
	private static AppEventsLogger logger;
	private static HaxeObject hxCallback;

	public static String getSDKVersion() {
		return FacebookSdk.getSdkVersion();
	}

	public static String getSDKTargetPlatformVersion() {
		return null;
	}

	public static String getConnection() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Returns the current token as JSON, or null when there is no session or the JSON could
		// not be built.
		JSONObject response = token == null ? null : toJson(token);

		return response != null ? response.toString() : null;
	}

	public static void connect(String permissionsList, HaxeObject callback) {
		hxCallback = callback;

		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			// permissionsList is split on commas without trimming: "email,public_profile" gives
			// two entries, and a space after a comma stays part of the next name.
			List<String> permissions = Arrays.asList(permissionsList.split(","));
			LoginManager.getInstance().logInWithReadPermissions(mainActivity, permissions);
		} else {
			// An existing token is wrapped in a LoginResult and handed to the same callback, so
			// Haxe gets the same "connected" reply it would get after a fresh login.
			LoginResult loginResult = new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions());
			connectionCallback.onSuccess(loginResult);
		}
	}

	public static void disconnect() {
		LoginManager.getInstance().logOut();
	}

	public static void logPurchase(float amount, String currency) {
		// currency must be an ISO 4217 code, otherwise Currency.getInstance throws
		// IllegalArgumentException.
		logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
	}

	public static void logLevel(int level) {
		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, level);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}

	public static void logNamedEvent (String eventName) {
		Bundle params = new Bundle();
		logger.logEvent(eventName, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Facebook", "onCreate Facebook");

		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(mainContext);
		AppEventsLogger.activateApp(mainActivity.getApplication());
		logger = AppEventsLogger.newLogger(mainActivity);

		callbackManager = CallbackManager.Factory.create();
		connectionCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				onConnectionChange("status", "connected", "connection", toJson(loginResult.getAccessToken()));
			}

			@Override
			public void onCancel() {
				onConnectionChange("status", "cancelled");
			}

			@Override
			public void onError(FacebookException exception) {
				onConnectionChange("status", "error", "error", exception.toString());
			}
		};
		LoginManager.getInstance().registerCallback(callbackManager, connectionCallback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returns whether callbackManager consumed the result; this is how login outcomes reach
		// connectionCallback.
		return callbackManager.onActivityResult(requestCode, resultCode,data);
	}

	private static void onConnectionChange(Object... values) {
		String response;

		try {
			JSONObject json = new JSONObject();
			// values are read as key/value pairs and must have an even length. For example,
			// ("status","error","error",msg) becomes {"status":"error","error":msg}.
			for (int i = 0; i < values.length; i += 2) {
				json.put(values[i].toString(), values[i + 1]);
			}
			response = json.toString();
		} catch (JSONException e) {
			Log.e("Facebook", "Failed to create response JSON.", e);
			response = "{\"status\":\"error\",\"error\":\"JSON exception\"}";
		}
		final String finalResponse = response;
		// The reply goes out on the UI thread to the callback pending now, which is cleared so it
		// fires only once.
		final HaxeObject callback = hxCallback;
		hxCallback = null;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.call1("call1", finalResponse);
			}
		});
	}

	private static JSONObject toJson(AccessToken token) {
		try {
			return new JSONObject().put("accessToken", token.getToken()).put("appID", token.getApplicationId()).put("permissions", token.getPermissions()).put("userID",
				token.getUserId());
		} catch (JSONException e) {
			Log.e("Facebook", "Failed to create connection JSON.", e);
			return null;
		}
	}
}

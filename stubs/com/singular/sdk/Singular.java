package com.singular.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Singular attribution SDK (not served in a version with this API). It keeps
 * its install id in the "pref-singular-id" preferences under "singular-id", made on the first
 * init, and logs each event it is given instead of sending it.
 */
public class Singular {

	private static final String TAG = "Singular";

	private static SingularConfig config;

	public static boolean init(Context context, SingularConfig singularConfig) {
		config = singularConfig;
		SharedPreferences preferences = context.getSharedPreferences("pref-singular-id", Context.MODE_PRIVATE);
		String id = preferences.getString("singular-id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("singular-id", id).commit();
		}
		Log.i(TAG, "init key=" + config.apiKey + " secret=" + config.secret + " user=" + config.customUserId + " id=" + id);
		return true;
	}

	/**
	 * Always returns true and only logs; the real SDK sends the event to Singular.
	 */
	public static boolean eventJSON(String name, JSONObject args) {
		Log.i(TAG, "event " + name + " " + args + " user=" + customUserId());
		return true;
	}

	/** The arguments are name, value pairs. */
	public static boolean event(String name, Object... args) {
		Log.i(TAG, "event " + name + " " + Arrays.toString(args) + " user=" + customUserId());
		return true;
	}

	public static void setCustomUserId(String customUserId) {
		if (config != null) {
			config.customUserId = customUserId;
		}
		Log.i(TAG, "user " + customUserId);
	}

	private static String customUserId() {
		return config == null ? null : config.customUserId;
	}
}

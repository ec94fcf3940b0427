package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Helpshift support SDK (a hosted support service, not served here). Install
 * needs an app id and a domain. Each screen it is asked to show is logged with its config
 * instead of shown; a conversation's prefilled text is sent as its first message, which starts
 * the conversation, and no agent answers here, so no message is ever unread.
 */
public class Helpshift {

	private static final String TAG = "Helpshift";

	private static HelpshiftEventsListener eventsListener;
	private static final List<String> breadCrumbs = new ArrayList<String>();

	public static String getSDKVersion() {
		return "10.0.0-stand-in";
	}

	public static void install(Application application, String appId, String domain, Map<String, Object> config)
			throws UnsupportedOSVersionException, HelpshiftInstallException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			throw new UnsupportedOSVersionException("Android " + Build.VERSION.SDK_INT + " is not supported");
		}
		if (appId == null || appId.isEmpty() || domain == null || domain.isEmpty()) {
			throw new HelpshiftInstallException("app id and domain are required");
		}
		Log.i(TAG, "install " + appId + " " + domain + " " + config);
	}

	public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
		eventsListener = listener;
	}

	public static void login(Map<String, String> user) {
		Log.i(TAG, "login " + user);
	}

	public static void showConversation(Activity activity, Map<String, Object> config) {
		// The real SDK opens the conversation screen; this stub only logs it.
		Log.i(TAG, "showConversation " + describe(config));
		Object prefill = config.get("conversationPrefillText");
		if (prefill != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("message", prefill);
			notify("conversationStart", data);
		}
	}

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		Log.i(TAG, "showFAQs " + describe(config));
	}

	public static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config) {
		Log.i(TAG, "showSingleFAQ " + faqId + " " + describe(config));
	}

	public static void showFAQSection(Activity activity, String sectionId, Map<String, Object> config) {
		Log.i(TAG, "showFAQSection " + sectionId + " " + describe(config));
	}

	public static void requestUnreadMessageCount(boolean fromServer) {
		Map<String, Object> data = new HashMap<String, Object>();
		// The count is always 0 here, where the real SDK reports the user's unread messages.
		data.put("count", 0);
		data.put("fromCache", !fromServer);
		notify("receivedUnreadMessageCount", data);
	}

	public static void leaveBreadCrumb(String breadCrumb) {
		breadCrumbs.add(breadCrumb);
		Log.i(TAG, "breadCrumbs " + breadCrumbs);
	}

	public static void clearBreadCrumbs() {
		breadCrumbs.clear();
		Log.i(TAG, "breadCrumbs " + breadCrumbs);
	}

	/** A config as text, its keys sorted and its arrays listed. */
	private static String describe(Object value) {
		if (value instanceof Map) {
			Map<String, String> entries = new TreeMap<String, String>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				entries.put(String.valueOf(entry.getKey()), describe(entry.getValue()));
			}
			return entries.toString();
		}
		if (value instanceof Object[]) {
			return Arrays.toString((Object[]) value);
		}
		return String.valueOf(value);
	}

	private static void notify(String eventName, Map<String, Object> data) {
		if (eventsListener != null) {
			eventsListener.onEventOccurred(eventName, data);
		}
	}
}

package com.brararen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.velritor.lime.HaxeObject;

/**
 * Starts a flavour's MainActivity as Android does: the manifest's content providers first (the
 * part of the host that Robolectric leaves out), then the activity up to resumed.
 */
public final class Launcher {

	private Launcher() {
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
		// Android grants the manifest's normal permissions at install.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
		// Runs before the activity is built so FirebaseApp exists by onCreate.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brararen.cats.client.firebaseinitprovider");
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, for work that ends on another thread. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 600 rounds of 50 ms, about 30 seconds, without failing; the caller's
		// assertion then reports.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** The game's side of a callback: keeps every call it gets, as "function(arg, ...)". */
	public static class Answers extends HaxeObject {

		public final List<String> calls = new ArrayList<String>();

		@Override
		public Object call0(String function) {
			calls.add(function + "()");
			return null;
		}

		@Override
		public Object call1(String function, Object arg0) {
			calls.add(function + "(" + arg0 + ")");
			return null;
		}

		@Override
		public Object call2(String function, Object arg0, Object arg1) {
			calls.add(function + "(" + arg0 + ", " + arg1 + ")");
			return null;
		}

		@Override
		public Object call4(String function, Object arg0, Object arg1, Object arg2, Object arg3) {
			calls.add(function + "(" + arg0 + ", " + arg1 + ", " + arg2 + ", " + arg3 + ")");
			return null;
		}
	}

	/** The messages logged under a tag so far. */
	public static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the message text is kept; level and throwable are dropped.
			messages.add(item.msg);
		}
		return messages;
	}
}

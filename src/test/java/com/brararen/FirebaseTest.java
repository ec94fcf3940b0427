/*
 * Checks that the game's Firebase bridge calls reach the real Firebase SDKs, by reading what those
 * SDKs log or write in Robolectric. Before each test, setup makes the measurement SDK's verbose
 * log visible, lets its service bind, and launches MainActivity. Analytics events are then matched
 * in the "FA" log lines, Crashlytics keys in its session files, and messaging and installations
 * answers through the game's callback. Each check waits with Launcher.idleUntil, because the SDKs
 * finish on their own threads.
 */
package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brararen.cats.client.MainActivity;
import com.google.android.gms.measurement.AppMeasurementService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

	@Before
	public void start() {
		// The measurement SDK reports each event it logs under "FA" at verbose level.
		ShadowLog.setLoggable("FA", Log.VERBOSE);
		// Android binds the manifest's measurement service when the SDK asks for it.
		Context application = RuntimeEnvironment.getApplication();
		// Robolectric does not bind manifest services by itself, so the service's binder is
		// registered for its component name and handed back when the SDK binds.
		ComponentName name = new ComponentName(application, AppMeasurementService.class);
		AppMeasurementService service = Robolectric.setupService(AppMeasurementService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
				service.onBind(new Intent("com.google.android.gms.measurement.START").setComponent(name)));
		// Launching runs Firebase's init provider before the activity, so the SDKs exist before
		// any bridge call.
		Launcher.launch(MainActivity.class, new Intent());
	}

	private static List<String> loggedEvents() {
		// Keeps only events logged by the app itself, which is the origin the bridge calls log
		// under.
		return Launcher.logged("FA").stream().filter(m -> m.startsWith("Logging event: origin=app,")).collect(Collectors.toList());
	}

	private static boolean hasEvent(String... parts) {
		for (String event : loggedEvents()) {
			// All parts must appear in one event line, not spread over several.
			if (Arrays.stream(parts).allMatch(event::contains)) return true;
		}
		return false;
	}

	@Test
	public void analyticsEventsReachTheSdk() throws Exception {
		Firebase.login();
		Firebase.join_group("cat-club");
		Firebase.share("image", "cat-42");
		Firebase.spend_virtual_currency("fish", 5);
		Firebase.present_offer("offer-1", "Golden bowl", "bowls");
		Firebase.tutorial_begin();
		Firebase.tutorial_complete();
		Firebase.log_purchase(1.99, "USD", "T-100");
		Firebase.log_purchase(0.99, "USD", "");
		Firebase.log_event("level_up", new String[] {"level", "3", "world", "forest"});
		Firebase.log_event("dropped", new String[] {"level", "3", "world"});
		Firebase.set_user_id("user-7");
		// Waits for the last event and for the user property, which the SDK logs as its own line.
		Launcher.idleUntil(() -> hasEvent("name=level_up") && Launcher.logged("FA").contains("Setting user property: user_id(_id), user-7"));

		assertTrue(hasEvent("name=login", "method="));
		assertTrue(hasEvent("name=join_group", "group_id=cat-club"));
		assertTrue(hasEvent("name=share", "content_type=image", "item_id=cat-42", "method="));
		// The one name fills both item_name and virtual_currency_name.
		assertTrue(hasEvent("name=spend_virtual_currency", "item_name=fish", "virtual_currency_name=fish", "value=5"));
		// present_offer is logged under the standard view_promotion event name.
		assertTrue(hasEvent("name=view_promotion", "item_id=offer-1", "item_name=Golden bowl", "item_category=bowls"));
		assertTrue(hasEvent("name=tutorial_begin"));
		assertTrue(hasEvent("name=tutorial_complete"));
		assertTrue(hasEvent("name=purchase", "value=1.99", "currency=USD", "transaction_id=T-100"));
		assertTrue(hasEvent("name=purchase", "value=0.99", "currency=USD"));
		// An empty transaction id is left out of the event rather than sent as "".
		assertFalse(hasEvent("value=0.99", "transaction_id"));
		assertTrue(hasEvent("name=level_up", "level=3", "world=forest"));
		// An odd count of keys and values is dropped with its log line.
		assertFalse(hasEvent("name=dropped"));
		assertTrue(Launcher.logged("Firebase").contains(
				"log event requires the number of paramters to be a multiple of 2, since it's actually a key-value pair"));
	}

	@Test
	public void crashlyticsKeepsKeysAndUser() throws Exception {
		Firebase.set("stage", "forest");
		Firebase.set_user_id("user-7");
		// Firebase keeps the context of the launch that first started it.
		File files = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
		// Crashlytics writes its keys and user files in the background, so this polls until both
		// contain the values.
		Launcher.idleUntil(() -> read(files, "keys").contains("forest") && read(files, "user-data").contains("user-7"));
		assertEquals("{\"stage\":\"forest\"}", read(files, "keys"));
		assertEquals("{\"userId\":\"user-7\"}", read(files, "user-data"));
	}

	/** What Crashlytics wrote for its open session under that name, or "". */
	private static String read(File files, String name) {
		try {
			// Takes the first file under the tree whose path ends with the name and lies under
			// "open-sessions". A read or walk error gives "", so polling continues.
			return Files.walk(files.toPath()).filter(p -> p.endsWith(name) && p.toString().contains("open-sessions"))
					.findFirst().map(p -> {
						try {
							return new String(Files.readAllBytes(p), "UTF-8");
						} catch (Exception e) {
							return "";
						}
					}).orElse("");
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void tokensAndInstanceId() throws Exception {
		Launcher.Answers answers = new Launcher.Answers();
		Firebase.set_native_callback(answers);

		// Without Google Play services the real messaging SDK has no token to give.
		Firebase.updateToken();
		Launcher.idleUntil(() -> !answers.calls.isEmpty());
		assertEquals(Arrays.asList("call2(FCMToken, )"), answers.calls);

		// A new token reported to the messaging service is forwarded to the same callback.
		Robolectric.setupService(PushNotificationMessagingService.class).onNewToken("token-1");
		Launcher.idle();
		assertEquals(Arrays.asList("call2(FCMToken, )", "call2(FCMToken, token-1)"), answers.calls);

		Task<String> id = FirebaseInstallations.getInstance().getId();
		// The bridge's instance id is filled in asynchronously and must equal the installations
		// SDK's id once both are ready.
		Launcher.idleUntil(() -> id.isComplete() && !Firebase.getInstanceId().isEmpty());
		assertEquals(id.getResult(), Firebase.getInstanceId());
	}
}

/*
 * Drives the app's sign-in extensions under Robolectric. Each test launches MainActivity through
 * Launcher and registers Launcher.Answers recorders as callbacks. It then pumps the main looper
 * with Launcher.idle or idleUntil until the expected callback strings or log messages appear. The
 * Google test covers silent and interactive authentication, the resume-driven retries, and a
 * sign-out that fails. The Facebook test covers SDK start-up, a cancelled login, the connection
 * JSON built from the current token, connects from another thread, disconnect, and app events read
 * back from the SDK's log.
 */
package com.brararen.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;
import com.brararen.extension.authentication.HxAuthentication;
import com.brararen.extension.facebook.Facebook;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Google sign-in (the real library; Play Games is a stand-in) and Facebook (the real SDK). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Answers records each call as "call" plus the argument count, then the arguments joined by ",
	 * ". So this is a four-argument call carrying false and three empty values.
	 */
	private static final String SIGNED_OUT = "call4(false, , , )";

	@Test
	public void googleSignInFailsWithoutPlayServices() throws Exception {
		// The controller is kept so the test can drive pause and resume itself.
		ActivityController<MainActivity> controller = Launcher.launch(MainActivity.class, new Intent());
		MainActivity activity = controller.get();
		Launcher.Answers changed = new Launcher.Answers();
		Launcher.Answers shown = new Launcher.Answers();
		// Both recorders are registered before any authenticate call, so no early reply can be
		// missed.
		HxAuthentication.setAuthenticationChangedCallback(changed);
		HxAuthentication.setAuthenticationUIShownCallback(shown);

		// No attempt has completed yet, so resuming tries nothing.
		controller.pause().resume();
		// Draining posted work first means the empty list proves nothing was attempted, not merely
		// that it hasn't run yet.
		Launcher.idle();
		assertTrue(changed.calls.isEmpty());

		HxAuthentication.authenticate(true);
		// The reply arrives through the looper, so the test waits for it rather than asserting at
		// once.
		Launcher.idleUntil(() -> !changed.calls.isEmpty());
		assertEquals(Arrays.asList(SIGNED_OUT), changed.calls);
		assertTrue(shown.calls.isEmpty());

		HxAuthentication.authenticate(false);
		Launcher.idleUntil(() -> !shown.calls.isEmpty());
		assertEquals(Arrays.asList("call0()"), shown.calls);
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// The sign-in intent must come back with this request code to be routed to the extension.
		assertEquals(9001, signIn.requestCode);
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());

		// Once an attempt has completed, each resume makes a silent one.
		controller.pause().resume();
		// The test waits for exactly the second report, which this resume caused.
		Launcher.idleUntil(() -> changed.calls.size() == 2);
		assertEquals(Arrays.asList(SIGNED_OUT, SIGNED_OUT), changed.calls);

		// Without Play services the sign-out fails too, which is only logged.
		HxAuthentication.signOut();
		// A failed sign-out gives no callback, so the only sign of completion is this message
		// under the extension's log tag.
		Launcher.idleUntil(() -> Launcher.logged("HxAuthentication::trace").stream().anyMatch(m -> m.startsWith("Sign-out failed")));
		// The count stays at two: the failed sign-out does not fire the changed callback.
		assertEquals(2, changed.calls.size());
	}

	@Test
	public void facebookConnectsAndLogsEvents() throws Exception {
		// These settings make the SDK log each created app event, which created() reads back
		// later.
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		FacebookSdk.setIsDebugEnabled(true);
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		assertTrue(FacebookSdk.isInitialized());
		assertEquals("1234567890123456", FacebookSdk.getApplicationId());
		assertEquals(FacebookSdk.getSdkVersion(), Facebook.getSDKVersion());
		assertNull(Facebook.getSDKTargetPlatformVersion());
		// No access token is set yet, so there is no connection to describe.
		assertNull(Facebook.getConnection());

		// No token: the login activity starts, and its cancelled result comes back through the engine.
		Launcher.Answers answers = new Launcher.Answers();
		Facebook.connect("email,public_profile", answers);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
		// Feeding the cancelled result to the activity lets it pass the result on to the
		// extension. The extension replies through answers.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"status\":\"cancelled\"})"), answers.calls);

		// The token expires 3600000 ms (one hour) after now, so the SDK treats it as current.
		AccessToken.setCurrentAccessToken(new AccessToken("token-1", "1234567890123456", "user-7",
				Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
				new Date(System.currentTimeMillis() + 3600000), new Date(), null));
		// getConnection serialises the current token as a JSON string.
		JSONObject connection = new JSONObject(Facebook.getConnection());
		assertEquals("token-1", connection.getString("accessToken"));
		assertEquals("1234567890123456", connection.getString("appID"));
		assertEquals("user-7", connection.getString("userID"));
		assertTrue(connection.getString("permissions").contains("public_profile"));

		// Two connects from the game's thread: each callback gets its own reply.
		answers.calls.clear();
		Launcher.Answers second = new Launcher.Answers();
		Thread game = new Thread(() -> {
			Facebook.connect("email,public_profile", answers);
			Facebook.connect("email,public_profile", second);
		});
		game.start();
		// Joining ensures both connects were issued before idle drains their replies on the main
		// looper.
		game.join();
		Launcher.idle();
		assertEquals(1, answers.calls.size());
		assertEquals(answers.calls, second.calls);
		// The "call1(" prefix and the closing ")" are stripped so that only the JSON argument is
		// parsed.
		JSONObject connected = new JSONObject(answers.calls.get(0).substring("call1(".length(), answers.calls.get(0).length() - 1));
		assertEquals("connected", connected.getString("status"));
		assertEquals("token-1", connected.getJSONObject("connection").getString("accessToken"));

		Facebook.disconnect();
		// No idle is needed here, because disconnect clears the token before returning.
		assertNull(AccessToken.getCurrentAccessToken());

		Facebook.logPurchase(1.99f, "USD");
		Facebook.logLevel(4);
		Facebook.logNamedEvent("bowl_bought");
		// The test waits until the logger reports all three events, since they are created
		// asynchronously.
		Launcher.idleUntil(() -> created().size() == 3);
		List<String> events = created();
		assertTrue(events.get(0).contains("\"_eventName\":\"fb_mobile_purchase\"") && events.get(0).contains("\"fb_currency\":\"USD\""));
		// The level travels as the string "4", not as a number.
		assertTrue(events.get(1).contains("\"_eventName\":\"fb_mobile_level_achieved\"") && events.get(1).contains("\"fb_level\":\"4\""));
		assertTrue(events.get(2).contains("\"_eventName\":\"bowl_bought\""));
		assertFalse(events.get(2).contains("fb_level"));
	}

	/** The app events the SDK's logger created, as it logs them. */
	private static List<String> created() {
		// Keeps only the "Created app event" lines, in the order they were logged, so the index
		// matches the call order.
		return Launcher.logged("FacebookSDK.AppEvents").stream().filter(m -> m.startsWith("Created app event")).collect(java.util.stream.Collectors.toList());
	}
}

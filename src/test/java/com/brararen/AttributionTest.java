/*
 * Drives the game's attribution calls against the real AppsFlyer SDK and the Singular class, and
 * checks what reaches the game's callback, the SDK's debug log and the app's own log tags. Each
 * test launches MainActivity through Launcher with the SDK's debug log on. The SDK's servers are
 * not reached, so conversion data and validation answers are handed to the listeners that the app
 * registered, found by reflection on the SDK singleton. Work that ends on SDK threads is awaited
 * with Launcher.idleUntil before asserting.
 */
package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.brararen.cats.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AppsFlyer (the real SDK) and Singular (its stand-in), as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

	/** The tag of the SDK's own debug log. */
	private static final String APPSFLYER_LOG = "AppsFlyer_6.13.0";

	/**
	 * The debug log must be on before launch, so that the SDK writes the "sendTrackingWithEvent"
	 * and validation lines these tests search for under its tag.
	 */
	private static MainActivity start() {
		AppsFlyerLib.getInstance().setDebugLog(true);
		return Launcher.launch(MainActivity.class, new Intent()).get();
	}

	/** What the app registered with the SDK, which holds it in a field of that type. */
	private static <T> T registered(Class<T> type) throws Exception {
		// Matches a field whose declared type is exactly the requested interface, not a subtype,
		// and looks only at fields declared on the singleton's own runtime class. The first match
		// wins.
		Object sdk = AppsFlyerLib.getInstance();
		for (Field field : sdk.getClass().getDeclaredFields()) {
			if (field.getType() == type) {
				field.setAccessible(true);
				return type.cast(field.get(sdk));
			}
		}
		// Fails the test rather than returning null, so a missing registration shows up here and
		// not as a later NullPointerException.
		throw new AssertionError("no " + type.getName() + " registered");
	}

	/**
	 * A substring match over every message logged under the SDK's tag so far, since the SDK's
	 * lines carry more text around the event name.
	 */
	private static boolean appsFlyerLogged(String message) {
		for (String line : Launcher.logged(APPSFLYER_LOG)) {
			if (line.contains(message)) return true;
		}
		return false;
	}

	@Test
	public void appsFlyerStartsWithTheManifestKeyAndAnswersConversion() throws Exception {
		Context context = start();
		// The app logs the key's length, not the key: the manifest value has 26 characters, so the
		// line must read "AppsFlyer Key: 26".
		assertTrue(Launcher.logged("AppsFlyerAndroid").contains("AppsFlyer Key: " + "AppsFlyerDevKeyPlaceholder".length()));

		// Setting the callback answers at once with three calls: type 3 with the SDK's UID, then
		// type 4 (status) and type 5 (source), both empty before any conversion data. Idling lets
		// the posted calls run.
		Launcher.Answers answers = new Launcher.Answers();
		AppsFlyer.setAppsFlyerCallback(answers);
		Launcher.idle();
		String id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		assertEquals(Arrays.asList("call1({\"type\":\"3\",\"value\":\"" + id + "\"})",
				"call1({\"type\":\"4\",\"value\":\"\"})", "call1({\"type\":\"5\",\"value\":\"\"})"), answers.calls);

		// The SDK's server is not reachable here: its conversion data is handed to the listener
		// that onCreate registered, as the SDK would.
		AppsFlyerConversionListener listener = registered(AppsFlyerConversionListener.class);
		Map<String, Object> organic = new HashMap<String, Object>();
		organic.put("af_status", "Organic");
		listener.onConversionDataSuccess(organic);
		// Registering the callback again replays all three answers. Index 0 is the UID, already
		// checked, so only calls 1 and 2 are compared: status is now "Organic" and source stays
		// empty because this data has no media_source.
		answers.calls.clear();
		AppsFlyer.setAppsFlyerCallback(answers);
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"type\":\"4\",\"value\":\"Organic\"})", "call1({\"type\":\"5\",\"value\":\"\"})"),
				answers.calls.subList(1, 3));

		Map<String, Object> paid = new HashMap<String, Object>();
		paid.put("af_status", "Non-organic");
		paid.put("media_source", "cat_ads");
		listener.onConversionDataSuccess(paid);
		// Each getter posts exactly one answer, so after clearing, the two calls are the new
		// status and the media_source value.
		answers.calls.clear();
		AppsFlyer.getConversionInfoStatus();
		AppsFlyer.getConversionInfoSource();
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"type\":\"4\",\"value\":\"Non-organic\"})", "call1({\"type\":\"5\",\"value\":\"cat_ads\"})"),
				answers.calls);
	}

	@Test
	public void appsFlyerStartsWithoutTheManifestKey() {
		// Removes the key from the installed package's meta-data before launch, so the app falls
		// back to its built-in default of 22 characters.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.brararen.cats.client").applicationInfo.metaData.remove("appsflyer.sdk.key");
		start();
		assertTrue(Launcher.logged("AppsFlyerAndroid").contains("AppsFlyer Key: " + "YOUR_APPSFLYER_DEV_KEY".length()));
	}

	@Test
	public void appsFlyerEventsReachTheSdk() throws Exception {
		start();
		// The one-element array is an odd key/value count, so that event is dropped with an app
		// log line and never reaches the SDK.
		AppsFlyer.sendLevelEvent(3, 120);
		AppsFlyer.sendNamedEvent("bowl_bought", new String[] {"item", "bowl"});
		AppsFlyer.sendNamedEvent("dropped", new String[] {"item"});
		AppsFlyer.sendPurchaseEvent("bowl", "inapp", 1.99f, "USD");
		AppsFlyer.setCID("cid-9");
		// The SDK sends events from its own threads. This waits up to 600 rounds of 50 ms, then
		// falls through without failing, which leaves the asserts below to report a timeout.
		Launcher.idleUntil(() -> appsFlyerLogged("sendTrackingWithEvent: af_level_achieved")
				&& appsFlyerLogged("sendTrackingWithEvent: bowl_bought") && appsFlyerLogged("sendTrackingWithEvent: af_purchase"));

		assertTrue(appsFlyerLogged("sendTrackingWithEvent: af_level_achieved"));
		assertTrue(appsFlyerLogged("sendTrackingWithEvent: bowl_bought"));
		assertTrue(appsFlyerLogged("sendTrackingWithEvent: af_purchase"));
		assertFalse(appsFlyerLogged("sendTrackingWithEvent: dropped"));
		// setCID lands in the SDK's shared properties as the app user id.
		assertEquals("cid-9", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
		assertTrue(Launcher.logged("AppsFlyerAndroid").contains(
				"sendNamedEvent requires the number of parameters to be a multipy of 2 since it's basically a key-value pair set"));
	}

	@Test
	public void appsFlyerValidatesTheStoredPurchase() throws Exception {
		MainActivity activity = start();
		// Stored as the in-app purchase side stores them.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// commit rather than apply, so the values are on disk before validatePurchase reads them.
		preferences.edit().putString("public_key", "KEY").putString("purchase_signature", "SIG")
				.putString("purchase_data", "{\"orderId\":\"7\"}").commit();
		Launcher.Answers answers = new Launcher.Answers();
		AppsFlyer.setAppsFlyerCallback(answers);

		AppsFlyer.validatePurchase("bowl", "inapp", "1.99", "USD");
		// The SDK logs the receipt as JSON, so the stored purchase data appears string-escaped
		// inside "sig-data".
		Launcher.idleUntil(() -> appsFlyerLogged("\"receipt_data\":{\"public-key\":\"KEY\",\"signature\":\"SIG\",\"sig-data\":\"{\\\"orderId\\\":\\\"7\\\"}\"}"));
		assertTrue(appsFlyerLogged("Validate in app called with parameters: {\"orderId\":\"7\"} 1.99 USD"));
		// After validation the signature and purchase data are removed, but the public key is kept
		// for later purchases.
		assertEquals("KEY", preferences.getString("public_key", null));
		assertNull(preferences.getString("purchase_signature", null));
		assertNull(preferences.getString("purchase_data", null));

		// Without its server the SDK gives no answer here; its answers go to the listener that
		// validatePurchase registered.
		AppsFlyerInAppPurchaseValidatorListener validator = registered(AppsFlyerInAppPurchaseValidatorListener.class);
		answers.calls.clear();
		// Success answers type 1 with no other field; failure answers type 2 with the SDK's error
		// text.
		validator.onValidateInApp();
		validator.onValidateInAppFailure("invalid signature");
		assertEquals(Arrays.asList("call1({\"type\":\"1\"})", "call1({\"type\":\"2\",\"error\":\"invalid signature\"})"), answers.calls);
	}

	@Test
	public void singularKeepsItsIdAndGetsEachEvent() throws Exception {
		MainActivity activity = start();
		Launcher.Answers answers = new Launcher.Answers();
		// Before initialize there is no stored id, so the callback gets a type 3 answer with an
		// empty value.
		SingularNative.setSingularCallback(answers);
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"type\":\"3\",\"value\":\"\"})"), answers.calls);

		// initialize stores an id under "singular-id" in the "pref-singular-id" preferences. The
		// init log line must carry that id, the key, the shared secret and the user.
		SingularNative.initialize(true, "app-key", "user-7");
		String id = activity.getSharedPreferences("pref-singular-id", Context.MODE_PRIVATE).getString("singular-id", null);
		assertTrue(Launcher.logged("Singular").contains(
				"init key=app-key secret=" + SingularConstants.SECRET + " user=user-7 id=" + id));
		SingularNative.getSGID();
		Launcher.idle();
		// Index 1, because index 0 is the empty answer from before initialize.
		assertEquals("call1({\"type\":\"3\",\"value\":\"" + id + "\"})", answers.calls.get(1));

		// The stored purchase data, not the "DATA" argument, becomes the "pk" value of the
		// purchase event below.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("purchase_data", "{\"orderId\":\"7\"}").commit();
		SingularNative.sendLevelEvent(3, 120);
		SingularNative.sendNamedEvent("bowl_bought", new String[] {"item", "bowl"});
		SingularNative.sendNamedEvent("dropped", new String[] {"item"});
		SingularNative.setCID("cid-9");
		SingularNative.sendPurchaseEvent("sku", "inapp", 1.99, "USD", "DATA", "SIG");
		Launcher.idle();
		List<String> events = Launcher.logged("Singular");
		// Index 0 is the init line. The odd-count event is dropped, and after setCID the purchase
		// event carries user=cid-9 instead of user-7.
		assertEquals(Arrays.asList(
				"event level_achieved {\"level\":3,\"score\":120} user=user-7",
				"event bowl_bought {\"item\":\"bowl\"} user=user-7",
				"user cid-9",
				"event __iap__ [pcc, USD, r, 1.99, pk, {\"orderId\":\"7\"}, receipt, DATA, receipt_signature, SIG, content_type, inapp, is_revenue_event, true] user=cid-9"),
				events.subList(1, 5));
		assertTrue(Launcher.logged("SingularNativeAndroid").contains(
				"sendNamedEvent requires the number of parameters to be a multipy of 2 since it's basically a key-value pair set"));
	}
}

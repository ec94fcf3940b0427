/*
 * Exercises GmaAds on a running MainActivity: rewarded and interstitial load-and-show sequences,
 * failures for unconfigured keys and unsupported formats, and banner visibility and revenue
 * tagging. It also covers teardown with destroyAds and the UmpConsent answers, including GPP
 * values read from default shared preferences. ready() brings GMA to an initialized state before
 * every test and empties the recorded calls. events() parses and drains the recorded calls, so
 * each check sees only what arrived since the previous drain.
 */
package com.brararen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.FormError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Both fields are set by ready() before every test. answers is the event callback registered
	 * with GmaAds.
	 */
	private MainActivity activity;
	private Launcher.Answers answers;

	@Before
	public void ready() {
		activity = Launcher.launch(MainActivity.class, new Intent()).get();
		answers = new Launcher.Answers();
		GmaAds.setEventCallback(answers);
		// Do-not-sell and a consent update are settled before initialize, the order AdsStartTest
		// shows to be needed. The update is given a null callback, so its answer is not among the
		// recorded calls.
		GmaAds.setDoNotSell(false);
		UmpConsent.requestConsentInfoUpdate(null);
		Launcher.idle();
		GmaAds.initialize();
		Launcher.idle();
		// Drops the initialized event, so each test starts with an empty list.
		answers.calls.clear();
	}

	/** The events answered so far, parsed. */
	private List<JSONObject> events() throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String call : answers.calls) {
			// Each call has the form call1(json). The prefix and the closing parenthesis are cut,
			// so call1({"type":"loaded"}) parses as {"type":"loaded"}.
			events.add(new JSONObject(call.substring("call1(".length(), call.length() - 1)));
		}
		// Clearing here means a second events() call returns only newer events.
		answers.calls.clear();
		return events;
	}

	/**
	 * Checks the four fields that every placement event in these tests carries.
	 */
	private static void assertEvent(JSONObject event, String type, String placement, String format, String key) throws Exception {
		assertEquals(type, event.getString("type"));
		assertEquals(placement, event.getString("placement"));
		assertEquals(format, event.getString("format"));
		assertEquals(key, event.getString("adUnitKey"));
	}

	@Test
	public void rewardedLoadsShowsAndRewardsOnce() throws Exception {
		GmaAds.load("shop", "rewarded", "rewarded_primary");
		Launcher.idle();
		List<JSONObject> loaded = events();
		// One load of a configured key answers exactly one loaded event.
		assertEquals(1, loaded.size());
		assertEvent(loaded.get(0), "loaded", "shop", "rewarded", "rewarded_primary");
		assertEquals("Stand-in Network", loaded.get(0).getString("networkName"));

		GmaAds.show("shop_button", "rewarded", "rewarded_primary", "attempt-1");
		Launcher.idle();
		List<JSONObject> shown = events();
		// A rewarded show answers four events in this order, each tagged with the show's placement
		// and attempt id rather than the load's placement ("shop").
		assertEquals(4, shown.size());
		String[] types = {"displayed", "revenue", "rewarded", "hidden"};
		for (int i = 0; i < types.length; i++) {
			assertEvent(shown.get(i), types[i], "shop_button", "rewarded", "rewarded_primary");
			assertEquals("attempt-1", shown.get(i).getString("attemptId"));
		}
		JSONObject revenue = shown.get(1);
		assertEquals(1500, revenue.getLong("valueMicros"));
		assertEquals("USD", revenue.getString("currencyCode"));
		assertEquals("exact", revenue.getString("revenuePrecision"));
		// Only non-emptiness is required of the callback id and the serve id; their values are not
		// fixed.
		assertTrue(revenue.getString("callbackId").length() > 0);
		assertTrue(revenue.getString("providerServeId").length() > 0);
		assertEquals("reward", shown.get(2).getString("rewardLabel"));
		assertEquals(1, shown.get(2).getInt("rewardAmount"));

		// A second show with no new load fails with code -24, so one load serves one rewarded
		// show.
		GmaAds.show("shop_button", "rewarded", "rewarded_primary", "attempt-2");
		Launcher.idle();
		JSONObject failed = events().get(0);
		assertEvent(failed, "show_failed", "shop_button", "rewarded", "rewarded_primary");
		assertEquals(-24, failed.getInt("errorCode"));
	}

	@Test
	public void interstitialShowsWithoutReward() throws Exception {
		GmaAds.load("level_end", "interstitial", "interstitial_portrait");
		Launcher.idle();
		assertEvent(events().get(0), "loaded", "level_end", "interstitial", "interstitial_portrait");
		GmaAds.show("level_end", "interstitial", "interstitial_portrait", "attempt-3");
		Launcher.idle();
		List<JSONObject> shown = events();
		// An interstitial answers three events, with no rewarded event between revenue and hidden.
		assertEquals(3, shown.size());
		assertEquals("displayed", shown.get(0).getString("type"));
		assertEquals("revenue", shown.get(1).getString("type"));
		assertEquals("hidden", shown.get(2).getString("type"));
	}

	@Test
	public void unknownKeysAndFormatsFail() throws Exception {
		// rewarded_secondary is not a configured key, and native is not a supported format. Both
		// loads fail with -5603 and are told apart only by the message.
		GmaAds.load("shop", "rewarded", "rewarded_secondary");
		GmaAds.load("shop", "native", "rewarded_primary");
		Launcher.idle();
		List<JSONObject> failed = events();
		assertEquals(-5603, failed.get(0).getInt("errorCode"));
		assertEquals("GMA ad-unit key is not configured", failed.get(0).getString("errorMessage"));
		assertEvent(failed.get(1), "load_failed", "shop", "native", "rewarded_primary");
		assertEquals(-5603, failed.get(1).getInt("errorCode"));
		assertEquals("Unsupported GMA ad format", failed.get(1).getString("errorMessage"));
	}

	@Test
	public void bannerShowsHidesAndTagsRevenueWithTheShownGeneration() throws Exception {
		GmaAds.load("map", "banner", "banner_minigame");
		Launcher.idle();
		GmaAds.load("map", "banner", "banner_minigame");
		Launcher.idle();
		List<JSONObject> loaded = events();
		// Both loads answer loaded, so the banner shown next comes from the second load.
		assertEquals(2, loaded.size());
		assertEvent(loaded.get(1), "loaded", "map", "banner", "banner_minigame");

		GmaAds.show("map_bottom", "banner", "banner_minigame", "attempt-4");
		Launcher.idle();
		AdView banner = banner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		List<JSONObject> shown = events();
		assertEvent(shown.get(0), "banner_shown", "map_bottom", "banner", "banner_minigame");
		assertEvent(shown.get(1), "revenue", "map_bottom", "banner", "banner_minigame");
		// The callbackId ends with the load generation, :2 here, since the banner was loaded
		// twice.
		String callbackId = shown.get(1).getString("callbackId");
		assertTrue(callbackId.endsWith(":2"));

		// A later load pays under the generation that was shown.
		GmaAds.load("map", "banner", "banner_minigame");
		Launcher.idle();
		List<JSONObject> refreshed = events();
		assertEquals("revenue", refreshed.get(1).getString("type"));
		// The third load's revenue keeps the callbackId ending in :2, not :3, because that
		// generation was the one shown.
		assertEquals(callbackId, refreshed.get(1).getString("callbackId"));

		GmaAds.hide("map_bottom", "banner", "banner_minigame");
		Launcher.idle();
		// Hiding leaves the AdView attached and sets it INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	/** The one banner in the activity's content view, or null. */
	private AdView banner() {
		// Scans only the direct children of android.R.id.content; a banner nested deeper returns
		// null.
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
		}
		return null;
	}

	@Test
	public void destroyRemovesTheAdsUntilTheNextCreate() throws Exception {
		GmaAds.load("map", "banner", "banner_minigame");
		GmaAds.load("shop", "rewarded", "rewarded_primary");
		Launcher.idle();
		GmaAds.destroyAds();
		Launcher.idle();
		// After destroyAds the banner view is no longer among the content's children.
		assertNull(banner());

		// The callback is registered again before further calls, and every event that follows
		// carries the destroyed message.
		GmaAds.setEventCallback(answers);
		answers.calls.clear();
		GmaAds.load("shop", "rewarded", "rewarded_primary");
		GmaAds.show("shop", "rewarded", "rewarded_primary", "attempt-5");
		Launcher.idle();
		for (JSONObject event : events()) {
			assertEquals("GMA adapter is destroyed", event.getString("errorMessage"));
		}

		// Running ready() again re-initializes. The earlier rewarded load is gone, so showing
		// without a new load fails with -24.
		ready();
		GmaAds.show("shop", "rewarded", "rewarded_primary", "attempt-6");
		Launcher.idle();
		assertEquals(-24, events().get(0).getInt("errorCode"));
	}

	@Test
	public void consentAnswersWithTheGppValues() throws Exception {
		Launcher.Answers consent = new Launcher.Answers();
		UmpConsent.requestConsentInfoUpdate(consent);
		Launcher.idle();
		// With no GPP values in preferences, the update answers not_required with an empty GPP
		// string, an empty SID and errorCode -1.
		assertEquals("call1({\"ok\":true,\"status\":\"not_required\",\"canRequestAds\":true,"
				+ "\"privacyOptionsRequirement\":\"not_required\",\"gppString\":\"\",\"gppSid\":\"\","
				+ "\"errorCategory\":null,\"errorCode\":-1})", consent.calls.get(0));

		// commit() writes synchronously, so the values are in place before the form calls read
		// them.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("IABGPP_HDR_GppString", "DBABMA~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA").putInt("IABGPP_GppSID", 2).commit();
		UmpConsent.loadAndShowConsentFormIfRequired(consent);
		UmpConsent.showPrivacyOptions(consent);
		Launcher.idle();
		// Answers 1 and 2 come from the form and privacy-options calls. Both carry the stored GPP
		// string, and gppSid is null while an int is stored under the SID key.
		for (String answer : consent.calls.subList(1, 3)) {
			assertTrue(answer.contains("\"ok\":true"));
			assertTrue(answer.contains("\"gppString\":\"DBABMA~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA\",\"gppSid\":null"));
		}
	}

	@Test
	public void formErrorsMapToCategories() throws Exception {
		// errorCategory is private and static, so it is reached by reflection and invoked with a
		// null target. Both INTERNAL_ERROR and a null FormError map to provider.
		Method category = UmpConsent.class.getDeclaredMethod("errorCategory", FormError.class);
		category.setAccessible(true);
		assertEquals("timeout", category.invoke(null, new FormError(FormError.ErrorCode.TIME_OUT)));
		assertEquals("network", category.invoke(null, new FormError(FormError.ErrorCode.INTERNET_ERROR)));
		assertEquals("invalid_state", category.invoke(null, new FormError(FormError.ErrorCode.INVALID_OPERATION)));
		assertEquals("provider", category.invoke(null, new FormError(FormError.ErrorCode.INTERNAL_ERROR)));
		assertEquals("provider", category.invoke(null, (Object) null));
	}
}

/*
 * Drives GmaAds and UmpConsent before any consent update has run, and checks the event answers in
 * order. A load before initialization fails. Initialize fails first while do-not-sell is unset,
 * then because consent does not allow ads. Both consent-form calls fail identically with
 * invalid_state. After a consent update, initialize answers initialized; after destroyAds it fails
 * as destroyed.
 */
package com.brararen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** What the ads answer before they are ready: this class starts from a new process. */
@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {

	/**
	 * Builds the expected failure call text. For example, failure("x", -1, "m") gives
	 * call1({"type":"x","errorCode":-1,"errorMessage":"m"}).
	 */
	private static String failure(String type, int code, String message) {
		return "call1({\"type\":\"" + type + "\",\"errorCode\":" + code + ",\"errorMessage\":\"" + message + "\"})";
	}

	@Test
	public void initializeAnswersItsChecksInOrder() {
		Launcher.launch(MainActivity.class, new Intent());
		Launcher.Answers answers = new Launcher.Answers();
		GmaAds.setEventCallback(answers);
		Launcher.Answers consent = new Launcher.Answers();

		// Do-not-sell starts unset, which is why the first initialize below fails with the
		// privacy-state message.
		assertFalse(GmaAds.isDoNotSellSet());
		GmaAds.load("shop", "rewarded", "rewarded_primary");
		GmaAds.initialize();
		GmaAds.setDoNotSell(true);
		assertTrue(GmaAds.isDoNotSellSet());
		assertTrue(GmaAds.isDoNotSell());
		GmaAds.setDoNotSell(false);
		assertFalse(GmaAds.isDoNotSell());
		// Do-not-sell is now set, even though its value is false. This initialize gets past the
		// privacy check and fails on consent, since no consent update has run yet.
		GmaAds.initialize();
		UmpConsent.loadAndShowConsentFormIfRequired(consent);
		UmpConsent.showPrivacyOptions(consent);
		Launcher.idle();
		assertEquals(Arrays.asList(
				"call1({\"type\":\"load_failed\",\"placement\":\"shop\",\"format\":\"rewarded\",\"adUnitKey\":\"rewarded_primary\",\"errorCode\":-1,\"errorMessage\":\"GMA is not initialized\"})",
				failure("initialization_failed", -5602, "GMA privacy state is not resolved"),
				failure("initialization_failed", -5602, "UMP consent does not allow ad requests")), answers.calls);
		// The form and privacy-options calls each answer once, with the same invalid_state
		// failure.
		assertEquals(2, consent.calls.size());
		assertTrue(consent.calls.get(0).contains("\"ok\":false") && consent.calls.get(0).contains("\"errorCategory\":\"invalid_state\""));
		assertEquals(consent.calls.get(0), consent.calls.get(1));

		answers.calls.clear();
		UmpConsent.requestConsentInfoUpdate(consent);
		Launcher.idle();
		// Three initialize calls after the consent update yield only two initialized events in the
		// expected list, so not every call answers.
		GmaAds.initialize();
		GmaAds.initialize();
		Launcher.idle();
		GmaAds.initialize();
		Launcher.idle();
		GmaAds.destroyAds();
		// The callback is registered again after destroyAds, and the destroyed failure arrives on
		// it.
		GmaAds.setEventCallback(answers);
		GmaAds.initialize();
		Launcher.idle();
		assertEquals(Arrays.asList("call1({\"type\":\"initialized\"})", "call1({\"type\":\"initialized\"})",
				failure("initialization_failed", -1, "GMA adapter is destroyed")), answers.calls);
	}
}

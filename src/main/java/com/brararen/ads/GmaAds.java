/*
 * Connects the Google Mobile Ads SDK to an event callback. Callers initialize once, then load and
 * show rewarded, interstitial and banner ads by ad-unit key, and each outcome is passed to the
 * callback as a JSON string. All state lives in static flags and in maps keyed by ad-unit key.
 * Loading, showing and teardown are posted to the UI thread of the inherited mainActivity.
 * Fullscreen ads are taken out of their map when shown, so each show needs a fresh load, while
 * banners stay attached to the content view and are only made visible or invisible.
 */
package com.brararen.ads;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

public final class GmaAds extends Extension {
	/**
	 * Ad-unit keys known to adUnitId; any other key maps to null and fails with -5603 on load.
	 */
	private static final String KEY_REWARDED = "rewarded_primary";
	private static final String KEY_BANNER = "banner_minigame";
	private static final String KEY_INTERSTITIAL_PORTRAIT = "interstitial_portrait";
	private static final String KEY_INTERSTITIAL_MINIGAME = "interstitial_minigame";
	/**
	 * Format strings matched by the switches in load and show and by the banner check in hide.
	 */
	private static final String FORMAT_REWARDED = "rewarded";
	private static final String FORMAT_INTERSTITIAL = "interstitial";
	private static final String FORMAT_BANNER = "banner";
	/**
	 * Set by destroyAds and cleared only by onCreate; while it is set, initialize, load and show
	 * emit failures instead of acting.
	 */
	private static boolean destroyed;
	private static boolean initialized;
	/**
	 * True from the moment initialization is posted until the SDK completion callback or an
	 * exception; a second initialize call in this window returns without any event.
	 */
	private static boolean initializing;
	/**
	 * Receiver of every event; while null, emit drops events silently.
	 */
	private static HaxeObject eventCallback;
	/**
	 * One loaded fullscreen ad per key: a later successful load for the same key replaces the
	 * earlier ad, and show removes it.
	 */
	private static final Map<String, RewardedAd> rewardedAds = new HashMap<>();
	private static final Map<String, InterstitialAd> interstitialAds = new HashMap<>();
	/**
	 * Banner views are created once per key by bannerAd and reused for later loads of that key.
	 */
	private static final Map<String, AdView> bannerAds = new HashMap<>();
	/**
	 * Placement of the latest load per key; the banner AdListener is created once per key and
	 * outlives any single load call, so it reads the placement from here.
	 */
	private static final Map<String, String> loadPlacementsByKey = new HashMap<>();
	/**
	 * Placement and attempt id of the latest show per key, read by banner click and paid events,
	 * which have no per-show listener.
	 */
	private static final Map<String, String> showPlacementsByKey = new HashMap<>();
	private static final Map<String, String> showAttemptIdsByKey = new HashMap<>();
	/**
	 * Banner revenue bookkeeping: one random base id per key, a count of successful loads per key,
	 * and that count as captured at the latest show.
	 */
	private static final Map<String, String> bannerPaidBaseIds = new HashMap<>();
	private static final Map<String, Integer> bannerPaidGenerations = new HashMap<>();
	private static final Map<String, Integer> bannerShownPaidGenerations = new HashMap<>();

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Reopens the adapter after destroyAds; initialized and the maps are not touched here.
		destroyed = false;
	}

	@Override
	public void onDestroy() {
		// Releases banner views and clears all per-key state (posted to the UI thread) before the
		// base class runs its own teardown.
		destroyAds();
		super.onDestroy();
	}

	public static void setEventCallback(HaxeObject callback) {
		eventCallback = callback;
	}

	/**
	 * True when the configured application id string is not blank; hasValue trims, so a
	 * whitespace-only id counts as absent.
	 */
	public static boolean hasApplicationId() {
		return hasValue("ca-app-pub-0000000000000000~0000000000");
	}

	/**
	 * Null or unknown keys map to a null unit id and so report false.
	 */
	public static boolean hasAdUnitKey(String adUnitKey) {
		return hasValue(adUnitId(adUnitKey));
	}

	/**
	 * Rebuilds the SDK's global request configuration, changing only the personalization state:
	 * true disables personalization and false enables it. Either choice moves the state off
	 * DEFAULT, which isDoNotSellSet and initialize depend on.
	 */
	public static void setDoNotSell(boolean doNotSell) {
		RequestConfiguration.PublisherPrivacyPersonalizationState state = doNotSell
			? RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED
			: RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED;
		MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration()
			.toBuilder()
			.setPublisherPrivacyPersonalizationState(state)
			.build());
	}

	/**
	 * True once any explicit choice has been recorded; DEFAULT means no choice yet.
	 */
	public static boolean isDoNotSellSet() {
		return MobileAds.getRequestConfiguration().getPublisherPrivacyPersonalizationState()
			!= RequestConfiguration.PublisherPrivacyPersonalizationState.DEFAULT;
	}

	public static boolean isDoNotSell() {
		return MobileAds.getRequestConfiguration().getPublisherPrivacyPersonalizationState()
			== RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED;
	}

	/**
	 * Checks run in this order: destroyed, already initialized (re-emits initialized), in progress
	 * (returns silently), application id, activity, privacy state, then consent via UmpConsent.
	 * Each call that gets past the in-progress check reports one initialized or
	 * initialization_failed event, as long as a callback is set.
	 */
	public static void initialize() {
		if (destroyed) {
			emitFailure("initialization_failed", null, null, null, null, -1, "GMA adapter is destroyed");
			return;
		}
		if (initialized) {
			emit(event("initialized", null, null, null));
			return;
		}
		if (initializing) {
			return;
		}
		if (!hasApplicationId()) {
			emitFailure("initialization_failed", null, null, null, null, -5603, "GMA application ID is not configured");
			return;
		}
		if (mainActivity == null) {
			emitFailure("initialization_failed", null, null, null, null, -5601, "Android activity is unavailable");
			return;
		}
		// setDoNotSell must have recorded a personalization choice first; while the state is still
		// DEFAULT, initialization fails here with -5602.
		if (!isPrivacyStateResolved()) {
			emitFailure("initialization_failed", null, null, null, null, -5602, "GMA privacy state is not resolved");
			return;
		}
		if (!UmpConsent.canRequestAds()) {
			emitFailure("initialization_failed", null, null, null, null, -5602, "UMP consent does not allow ad requests");
			return;
		}
		// Caps the ad content rating while keeping the rest of the global configuration, including
		// the personalization state set earlier.
		MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration()
			.toBuilder()
			.setMaxAdContentRating("T")
			.build());
		// Set before posting, so a repeated call that arrives before the UI thread runs the lambda
		// stops at the initializing check.
		initializing = true;
		runOnUiThread(() -> {
			try {
				// The completion callback ignores the adapter status and marks the SDK initialized
				// regardless.
				MobileAds.initialize(mainActivity, status -> {
					initializing = false;
					initialized = true;
					emit(event("initialized", null, null, null));
				});
			} catch (Throwable error) {
				// Clearing the flag lets a later initialize call retry.
				initializing = false;
				emitFailure("initialization_failed", null, null, null, null, -1, safeMessage(error));
			}
		});
	}

	/**
	 * canUseAds and the key check run on the caller's thread, and the SDK load runs on the UI
	 * thread; results arrive later as loaded or load_failed events.
	 */
	public static void load(String placement, String format, String adUnitKey) {
		if (!canUseAds("load_failed", placement, format, adUnitKey, null)) {
			return;
		}
		String unitId = adUnitId(adUnitKey);
		if (!hasValue(unitId)) {
			emitFailure("load_failed", placement, format, adUnitKey, null, -5603, "GMA ad-unit key is not configured");
			return;
		}
		runOnUiThread(() -> {
			try {
				// Stored before the format switch, so the entry is recorded even for an
				// unsupported format.
				loadPlacementsByKey.put(adUnitKey, placement);
				switch (format) {
					case FORMAT_REWARDED:
						RewardedAd.load(mainActivity, unitId, request(), new RewardedAdLoadCallback() {
							@Override
							public void onAdLoaded(RewardedAd ad) {
								rewardedAds.put(adUnitKey, ad);
								emit(withNetwork(event("loaded", placement, format, adUnitKey), ad.getResponseInfo()));
							}

							@Override
							public void onAdFailedToLoad(LoadAdError error) {
								// A failed reload also drops any ad loaded earlier for this key,
								// so a following show reports not ready.
								rewardedAds.remove(adUnitKey);
								emitGmaFailure("load_failed", placement, format, adUnitKey, null, error);
							}
						});
						break;
					case FORMAT_INTERSTITIAL:
						InterstitialAd.load(mainActivity, unitId, request(), new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd ad) {
								interstitialAds.put(adUnitKey, ad);
								emit(withNetwork(event("loaded", placement, format, adUnitKey), ad.getResponseInfo()));
							}

							@Override
							public void onAdFailedToLoad(LoadAdError error) {
								interstitialAds.remove(adUnitKey);
								emitGmaFailure("load_failed", placement, format, adUnitKey, null, error);
							}
						});
						break;
					case FORMAT_BANNER:
						// Banner loaded and load_failed events come from the AdListener set in
						// bannerAd, not from this call.
						AdView ad = bannerAd(adUnitKey, unitId);
						ad.loadAd(request());
						break;
					default:
						emitFailure("load_failed", placement, format, adUnitKey, null, -5603, "Unsupported GMA ad format");
				}
			} catch (Throwable error) {
				emitFailure("load_failed", placement, format, adUnitKey, null, -1, safeMessage(error));
			}
		});
	}

	/**
	 * No ad-unit check here: an unknown key finds no loaded ad and fails with -24.
	 */
	public static void show(String placement, String format, String adUnitKey, String attemptId) {
		if (!canUseAds("show_failed", placement, format, adUnitKey, attemptId)) {
			return;
		}
		runOnUiThread(() -> {
			try {
				// Stored before the ready check, so even a failed show changes what later banner
				// click and paid events report for this key.
				showPlacementsByKey.put(adUnitKey, placement);
				showAttemptIdsByKey.put(adUnitKey, attemptId);
				switch (format) {
					case FORMAT_REWARDED:
						// remove makes each loaded ad single-use; a second show without a new load
						// fails as not ready.
						RewardedAd rewarded = rewardedAds.remove(adUnitKey);
						if (rewarded == null) {
							emitFailure("show_failed", placement, format, adUnitKey, attemptId, -24, "Rewarded ad is not ready");
							return;
						}
						ResponseInfo rewardedInfo = rewarded.getResponseInfo();
						rewarded.setFullScreenContentCallback(
							fullscreenCallback(placement, format, adUnitKey, attemptId, rewardedInfo));
						rewarded.setOnPaidEventListener(
							paidListener(placement, format, adUnitKey, attemptId, UUID.randomUUID().toString(), rewardedInfo));
						// Emits rewarded with the reward type and amount, or an empty label and 0
						// when no reward item is passed.
						rewarded.show(mainActivity, rewardItem -> {
							JSONObject event = withNetwork(event("rewarded", placement, format, adUnitKey), rewardedInfo);
							put(event, "attemptId", attemptId);
							put(event, "rewardLabel", rewardItem == null ? "" : rewardItem.getType());
							put(event, "rewardAmount", rewardItem == null ? 0 : rewardItem.getAmount());
							emit(event);
						});
						break;
					case FORMAT_INTERSTITIAL:
						InterstitialAd interstitial = interstitialAds.remove(adUnitKey);
						if (interstitial == null) {
							emitFailure("show_failed", placement, format, adUnitKey, attemptId, -24, "Interstitial ad is not ready");
							return;
						}
						ResponseInfo interstitialInfo = interstitial.getResponseInfo();
						interstitial.setFullScreenContentCallback(
							fullscreenCallback(placement, format, adUnitKey, attemptId, interstitialInfo));
						interstitial.setOnPaidEventListener(
							paidListener(placement, format, adUnitKey, attemptId, UUID.randomUUID().toString(), interstitialInfo));
						interstitial.show(mainActivity);
						break;
					case FORMAT_BANNER:
						// get, not remove: the banner stays in the map and can be shown and hidden
						// repeatedly.
						AdView banner = bannerAds.get(adUnitKey);
						if (banner == null) {
							emitFailure("show_failed", placement, format, adUnitKey, attemptId, -24, "Banner ad is not ready");
							return;
						}
						// Freezes the current load count for paid events, storing 1 if no load has
						// completed. Example: after three loads the count is 3, so revenue is
						// tagged baseId:3 even if the banner refreshes before the next show.
						Integer paidGeneration = bannerPaidGenerations.get(adUnitKey);
						bannerShownPaidGenerations.put(adUnitKey, paidGeneration == null ? 1 : paidGeneration);
						// banner_shown is emitted right away; banners have no separate displayed
						// event.
						banner.setVisibility(View.VISIBLE);
						JSONObject event = withNetwork(event("banner_shown", placement, format, adUnitKey), banner.getResponseInfo());
						put(event, "attemptId", attemptId);
						emit(event);
						break;
					default:
						emitFailure("show_failed", placement, format, adUnitKey, attemptId, -5603, "Unsupported GMA ad format");
				}
			} catch (Throwable error) {
				emitFailure("show_failed", placement, format, adUnitKey, attemptId, -1, safeMessage(error));
			}
		});
	}

	/**
	 * Only banners can be hidden, and other formats return without an event; a hidden banner stays
	 * loaded and in the layout.
	 */
	public static void hide(String placement, String format, String adUnitKey) {
		if (!FORMAT_BANNER.equals(format)) {
			return;
		}
		runOnUiThread(() -> {
			AdView ad = bannerAds.get(adUnitKey);
			if (ad != null) {
				ad.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Does nothing again until onCreate clears destroyed. Flags and the callback are reset on the
	 * caller's thread, so events emitted afterwards are dropped until setEventCallback is called
	 * again. Views and maps are cleared later on the UI thread.
	 */
	public static void destroyAds() {
		if (destroyed) {
			return;
		}
		destroyed = true;
		initializing = false;
		eventCallback = null;
		runOnUiThread(() -> {
			for (AdView ad : bannerAds.values()) {
				// Each banner is detached from its parent view before it is destroyed.
				if (ad.getParent() instanceof ViewGroup) {
					((ViewGroup) ad.getParent()).removeView(ad);
				}
				ad.destroy();
			}
			rewardedAds.clear();
			interstitialAds.clear();
			bannerAds.clear();
			loadPlacementsByKey.clear();
			showPlacementsByKey.clear();
			showAttemptIdsByKey.clear();
			bannerPaidBaseIds.clear();
			bannerPaidGenerations.clear();
			bannerShownPaidGenerations.clear();
		});
	}

	/**
	 * Builds the per-show listener for rewarded and interstitial ads; the captured placement,
	 * attempt id and response info tag its displayed, show_failed, hidden and clicked events.
	 */
	private static FullScreenContentCallback fullscreenCallback(
			String placement,
			String format,
			String adUnitKey,
			String attemptId,
			ResponseInfo info) {
		return new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				JSONObject event = withNetwork(event("displayed", placement, format, adUnitKey), info);
				put(event, "attemptId", attemptId);
				emit(event);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError error) {
				emitGmaFailure("show_failed", placement, format, adUnitKey, attemptId, error);
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				JSONObject event = withNetwork(event("hidden", placement, format, adUnitKey), info);
				put(event, "attemptId", attemptId);
				emit(event);
			}

			@Override
			public void onAdClicked() {
				JSONObject event = withNetwork(event("clicked", placement, format, adUnitKey), info);
				put(event, "attemptId", attemptId);
				emit(event);
			}
		};
	}

	/**
	 * An existing view is returned as is, so its unit id, size and listeners are fixed at the
	 * first load for the key and later loads refresh the same view. A new view starts invisible
	 * and is added to the activity content view, centered horizontally at the bottom.
	 */
	private static AdView bannerAd(String adUnitKey, String unitId) {
		AdView existing = bannerAds.get(adUnitKey);
		if (existing != null) {
			return existing;
		}
		AdView ad = new AdView(mainActivity);
		ad.setAdUnitId(unitId);
		ad.setAdSize(bannerSize());
		ad.setVisibility(View.INVISIBLE);
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Counts successful loads per key, starting at 1; the count becomes the generation
				// suffix of banner revenue ids.
				Integer generation = bannerPaidGenerations.get(adUnitKey);
				bannerPaidGenerations.put(adUnitKey, generation == null ? 1 : generation + 1);
				emit(withNetwork(
					event("loaded", loadPlacementsByKey.get(adUnitKey), FORMAT_BANNER, adUnitKey),
					ad.getResponseInfo()
				));
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				emitGmaFailure("load_failed", loadPlacementsByKey.get(adUnitKey), FORMAT_BANNER, adUnitKey, null, error);
			}

			@Override
			public void onAdClicked() {
				JSONObject event = withNetwork(
					event("clicked", showPlacementsByKey.get(adUnitKey), FORMAT_BANNER, adUnitKey),
					ad.getResponseInfo()
				);
				put(event, "attemptId", showAttemptIdsByKey.get(adUnitKey));
				emit(event);
			}
		});
		// Revenue placement prefers the latest show placement and falls back to the load placement
		// when no show has set one.
		ad.setOnPaidEventListener(value -> {
			String displayPlacement = showPlacementsByKey.get(adUnitKey);
			String placement = hasValue(displayPlacement) ? displayPlacement : loadPlacementsByKey.get(adUnitKey);
			String baseId = bannerPaidBaseIds.get(adUnitKey);
			if (baseId == null) {
				baseId = UUID.randomUUID().toString();
				bannerPaidBaseIds.put(adUnitKey, baseId);
			}
			// Uses the count frozen at the latest show, otherwise the live load count, otherwise
			// 1. Example: base id B after two loads and no show gives B:2.
			Integer generation = bannerShownPaidGenerations.get(adUnitKey);
			if (generation == null) {
				generation = bannerPaidGenerations.get(adUnitKey);
			}
			int generationValue = generation == null ? 1 : generation;
			// One stable base id per banner, suffixed with the load generation.
			String callbackId = baseId + ":" + generationValue;
			emitPaidEvent(
				placement,
				FORMAT_BANNER,
				adUnitKey,
				showAttemptIdsByKey.get(adUnitKey),
				callbackId,
				value,
				ad.getResponseInfo()
			);
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT,
			Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
		);
		((ViewGroup) mainActivity.findViewById(android.R.id.content)).addView(ad, params);
		bannerAds.put(adUnitKey, ad);
		return ad;
	}

	/**
	 * Converts the screen width from pixels to dp by dividing by density and truncating (1080 px
	 * at density 3.0 gives 360), then asks for an anchored adaptive banner in the current
	 * orientation.
	 */
	private static AdSize bannerSize() {
		DisplayMetrics metrics = mainActivity.getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels / metrics.density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mainActivity, width);
	}

	/**
	 * Each request uses default options; privacy and rating come from the global configuration set
	 * earlier.
	 */
	private static AdRequest request() {
		return new AdRequest.Builder().build();
	}

	private static OnPaidEventListener paidListener(
			String placement,
			String format,
			String adUnitKey,
			String attemptId,
			String callbackId,
			ResponseInfo info) {
		return value -> emitPaidEvent(placement, format, adUnitKey, attemptId, callbackId, value, info);
	}

	private static void emitPaidEvent(
			String placement,
			String format,
			String adUnitKey,
			String attemptId,
			String callbackId,
			AdValue value,
			ResponseInfo info) {
		// Value, currency and precision are added only when the SDK supplies an AdValue;
		// providerServeId is the response id, added when response info exists.
		JSONObject event = withNetwork(event("revenue", placement, format, adUnitKey), info);
		put(event, "attemptId", attemptId);
		put(event, "callbackId", callbackId);
		if (value != null) {
			put(event, "valueMicros", value.getValueMicros());
			put(event, "currencyCode", value.getCurrencyCode());
			put(event, "revenuePrecision", precisionName(value.getPrecisionType()));
		}
		if (info != null) {
			put(event, "providerServeId", info.getResponseId());
		}
		emit(event);
	}

	/**
	 * Unrecognized precision codes map to undefined, the same as UNKNOWN.
	 */
	private static String precisionName(int precision) {
		switch (precision) {
			case AdValue.PrecisionType.ESTIMATED:
				return "estimated";
			case AdValue.PrecisionType.PUBLISHER_PROVIDED:
				return "publisher_defined";
			case AdValue.PrecisionType.PRECISE:
				return "exact";
			case AdValue.PrecisionType.UNKNOWN:
			default:
				return "undefined";
		}
	}

	/**
	 * Only checks that a personalization choice exists, not which one.
	 */
	private static boolean isPrivacyStateResolved() {
		return isDoNotSellSet();
	}

	/**
	 * Guards load and show: the first failing check emits a failure of the given type and returns
	 * false.
	 */
	private static boolean canUseAds(
			String type,
			String placement,
			String format,
			String adUnitKey,
			String attemptId) {
		if (destroyed) {
			emitFailure(type, placement, format, adUnitKey, attemptId, -1, "GMA adapter is destroyed");
			return false;
		}
		if (!initialized) {
			emitFailure(type, placement, format, adUnitKey, attemptId, -1, "GMA is not initialized");
			return false;
		}
		if (mainActivity == null) {
			emitFailure(type, placement, format, adUnitKey, attemptId, -5601, "Android activity is unavailable");
			return false;
		}
		return true;
	}

	/**
	 * Maps each known key to its ad-unit id; null or unknown keys return null, which load reports
	 * as -5603.
	 */
	private static String adUnitId(String adUnitKey) {
		if (adUnitKey == null) {
			return null;
		}
		switch (adUnitKey) {
			case KEY_REWARDED:
				return "ca-app-pub-0000000000000000/0000000001";
			case KEY_BANNER:
				return "ca-app-pub-0000000000000000/0000000002";
			case KEY_INTERSTITIAL_MINIGAME:
				return "ca-app-pub-0000000000000000/0000000003";
			case KEY_INTERSTITIAL_PORTRAIT:
				return "ca-app-pub-0000000000000000/0000000003";
			default:
				return null;
		}
	}

	/**
	 * Base event object; put skips null values, so a null placement or format leaves that field
	 * out of the JSON.
	 */
	private static JSONObject event(String type, String placement, String format, String adUnitKey) {
		JSONObject event = new JSONObject();
		put(event, "type", type);
		put(event, "placement", placement);
		put(event, "format", format);
		put(event, "adUnitKey", adUnitKey);
		return event;
	}

	/**
	 * Prefers the source name of the adapter that served the ad and falls back to the mediation
	 * adapter class name; nothing is added when info or the name is null.
	 */
	private static JSONObject withNetwork(JSONObject event, ResponseInfo info) {
		if (info == null) {
			return event;
		}
		String networkName;
		if (info.getLoadedAdapterResponseInfo() != null) {
			networkName = info.getLoadedAdapterResponseInfo().getAdSourceName();
		} else {
			networkName = info.getMediationAdapterClassName();
		}
		put(event, "networkName", networkName);
		return event;
	}

	/**
	 * A null error becomes code -1 with a generic message.
	 */
	private static void emitGmaFailure(
			String type,
			String placement,
			String format,
			String adUnitKey,
			String attemptId,
			AdError error) {
		emitFailure(
			type,
			placement,
			format,
			adUnitKey,
			attemptId,
			error == null ? -1 : error.getCode(),
			error == null ? "GMA operation failed" : error.getMessage()
		);
	}

	/**
	 * errorCode is always present; attemptId and errorMessage are left out when null.
	 */
	private static void emitFailure(
			String type,
			String placement,
			String format,
			String adUnitKey,
			String attemptId,
			int code,
			String message) {
		JSONObject event = event(type, placement, format, adUnitKey);
		put(event, "attemptId", attemptId);
		put(event, "errorCode", code);
		put(event, "errorMessage", message);
		emit(event);
	}

	/**
	 * Events are serialized to a string and passed to call1. With an activity, the dispatch is
	 * posted to the UI thread; without one, it runs inline. The callback is read again at dispatch
	 * time, so events queued before destroyAds are dropped.
	 */
	private static void emit(final JSONObject event) {
		if (eventCallback == null || event == null) {
			return;
		}
		Runnable dispatch = () -> {
			HaxeObject callback = eventCallback;
			if (callback != null) {
				callback.call1("call1", event.toString());
			}
		};
		if (mainActivity == null) {
			dispatch.run();
		} else {
			mainActivity.runOnUiThread(dispatch);
		}
	}

	/**
	 * Without an activity the action is dropped without any event.
	 */
	private static void runOnUiThread(Runnable action) {
		if (mainActivity == null) {
			return;
		}
		mainActivity.runOnUiThread(action);
	}

	/**
	 * Null objects, keys and values are skipped, and JSON errors such as non-finite numbers are
	 * swallowed, so building an event never throws.
	 */
	private static void put(JSONObject json, String key, Object value) {
		if (json == null || key == null || value == null) {
			return;
		}
		try {
			json.put(key, value);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * Null, empty and whitespace-only strings count as absent.
	 */
	private static boolean hasValue(String value) {
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * Falls back to a generic message when the throwable or its message is null or blank.
	 */
	private static String safeMessage(Throwable error) {
		return error == null || !hasValue(error.getMessage()) ? "GMA operation failed" : error.getMessage();
	}
}

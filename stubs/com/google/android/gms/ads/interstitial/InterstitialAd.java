package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an interstitial; every load is served. */
public class InterstitialAd extends FullScreenAd {

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		// This always loads here; the SDK may call onAdFailedToLoad instead.
		post(() -> callback.onAdLoaded(new InterstitialAd()));
	}

	public void show(Activity activity) {
		present(() -> {
		});
	}
}

package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a rewarded ad; every load is served and
 * every show is watched to the end, earning one reward. */
public class RewardedAd extends FullScreenAd {

	public static final String REWARD_TYPE = "reward";
	public static final int REWARD_AMOUNT = 1;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
		// This always loads here; the SDK may call onAdFailedToLoad instead.
		post(() -> callback.onAdLoaded(new RewardedAd()));
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		present(() -> listener.onUserEarnedReward(new RewardItem(REWARD_TYPE, REWARD_AMOUNT)));
	}
}

package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): told when the user earns the reward. */
public interface OnUserEarnedRewardListener {

	void onUserEarnedReward(RewardItem reward);
}

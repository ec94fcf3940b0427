package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): told of each paid impression. */
public interface OnPaidEventListener {

	void onPaidEvent(AdValue value);
}

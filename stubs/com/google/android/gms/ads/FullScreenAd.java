package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): what an interstitial and a rewarded ad share. Shown, it pays one impression and is
 * dismissed, each on the main thread. */
public abstract class FullScreenAd {

	/** What the stand-in's network pays for one impression. */
	public static final long VALUE_MICROS = 1500;

	private final ResponseInfo responseInfo = new ResponseInfo();
	private FullScreenContentCallback contentCallback;
	private OnPaidEventListener paidListener;

	protected static void post(Runnable action) {
		new Handler(Looper.getMainLooper()).post(action);
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		contentCallback = callback;
	}

	public void setOnPaidEventListener(OnPaidEventListener listener) {
		paidListener = listener;
	}

	/** Shows the ad; between paying and being dismissed, the subclass's own part runs. */
	protected void present(Runnable whileShown) {
		// Every show succeeds here; the SDK may call onAdFailedToShowFullScreenContent instead.
		post(() -> {
			if (contentCallback != null) {
				contentCallback.onAdShowedFullScreenContent();
			}
			if (paidListener != null) {
				paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", VALUE_MICROS));
			}
			whileShown.run();
			if (contentCallback != null) {
				contentCallback.onAdDismissedFullScreenContent();
			}
		});
	}
}

package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner view. Every load is served on the
 * main thread; each load while visible, and each time it becomes visible with an ad, pays one
 * impression. */
public class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private OnPaidEventListener paidListener;
	private ResponseInfo responseInfo;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth(Math.round(size.getWidth() * density));
		setMinimumHeight(Math.round(size.getHeight() * density));
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setOnPaidEventListener(OnPaidEventListener listener) {
		paidListener = listener;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	/**
	 * This ignores the request and always loads here; the SDK may call onAdFailedToLoad instead.
	 */
	public void loadAd(AdRequest request) {
		handler.post(() -> {
			responseInfo = new ResponseInfo();
			if (adListener != null) {
				adListener.onAdLoaded();
			}
			payIfVisible();
		});
	}

	@Override
	public void setVisibility(int visibility) {
		boolean shown = visibility == VISIBLE && getVisibility() != VISIBLE;
		super.setVisibility(visibility);
		if (shown) {
			handler.post(this::payIfVisible);
		}
	}

	private void payIfVisible() {
		if (responseInfo != null && getVisibility() == VISIBLE && paidListener != null) {
			paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", FullScreenAd.VALUE_MICROS));
		}
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		adListener = null;
		paidListener = null;
		responseInfo = null;
	}
}

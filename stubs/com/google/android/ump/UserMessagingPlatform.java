package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the User Messaging Platform consent SDK (part of an ad service, not rebuilt here): its entry points. No form is ever
 * required, so a form is dismissed at once without error. */
public class UserMessagingPlatform {

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	private static ConsentInformation consentInformation;

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		if (consentInformation == null) {
			consentInformation = new ConsentInformation();
		}
		return consentInformation;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		dismiss(listener);
	}

	public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
		dismiss(listener);
	}

	private static void dismiss(OnConsentFormDismissedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
	}
}

package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the User Messaging Platform consent SDK (part of an ad service, not rebuilt here): the user's consent state. Here
 * consent is never required: once its information is updated, ads may be requested and no
 * privacy options have to be offered. */
public class ConsentInformation {

	public interface ConsentStatus {
		int UNKNOWN = 0;
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
		int OBTAINED = 3;
	}

	public enum PrivacyOptionsRequirementStatus {
		UNKNOWN,
		NOT_REQUIRED,
		REQUIRED
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	private boolean updated;

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		// This always succeeds here; the SDK calls onFailure when the update fails, for example
		// offline.
		new Handler(Looper.getMainLooper()).post(() -> {
			updated = true;
			onSuccess.onConsentInfoUpdateSuccess();
		});
	}

	public int getConsentStatus() {
		return updated ? ConsentStatus.NOT_REQUIRED : ConsentStatus.UNKNOWN;
	}

	public boolean canRequestAds() {
		return updated;
	}

	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
	}
}

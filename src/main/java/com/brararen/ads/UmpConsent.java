/*
 * Connects the User Messaging Platform consent flow to Haxe. requestConsentInfoUpdate fetches the
 * consent state and caches the ConsentInformation in a static field, which the two form methods
 * and canRequestAds then read. Each public method moves to the UI thread, calls the SDK and
 * reports back at most once through emit. emit packs the consent status, ad eligibility,
 * privacy-options requirement, the stored GPP values and any error into one JSON string for the
 * Haxe callback. The form methods need requestConsentInfoUpdate to have run first; otherwise they
 * report invalid_state.
 */
package com.brararen.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONObject;

public final class UmpConsent extends Extension {
    /**
     * Preference keys whose values are copied into each payload as gppString and gppSid.
     */
    private static final String GPP_STRING_KEY = "IABGPP_HDR_GppString";
    private static final String GPP_SECTION_IDS_KEY = "IABGPP_GppSID";
    /**
     * Set by requestConsentInfoUpdate and never cleared; until then it is null, which the other
     * methods treat as unknown status or invalid state.
     */
    private static ConsentInformation consentInformation;

    public static void requestConsentInfoUpdate(final HaxeObject callback) {
        final Activity activity = mainActivity;
        if (activity == null) {
            // Without an activity the failure is reported synchronously on the caller's thread,
            // with category configuration.
            emit(callback, false, "configuration", -1);
            return;
        }
        activity.runOnUiThread(() -> {
            // Makes the callback fire at most once per request, whichever of the success listener,
            // failure listener or catch block runs first.
            final AtomicBoolean completed = new AtomicBoolean(false);
            try {
                // Assigned before the request starts, so even a failed update leaves a non-null
                // instance and the form methods can still be attempted.
                consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                final ConsentRequestParameters params =
                        new ConsentRequestParameters.Builder().build();
                consentInformation.requestConsentInfoUpdate(
                        activity,
                        params,
                        () -> {
                            if (completed.compareAndSet(false, true)) {
                                emit(callback, true, null, -1);
                            }
                        },
                        error -> {
                            if (completed.compareAndSet(false, true)) {
                                // The SDK error code is passed through and also mapped to a
                                // category; for example, TIME_OUT gives timeout.
                                emit(callback, false, errorCategory(error), error.getErrorCode());
                            }
                        }
                );
            } catch (final Throwable error) {
                if (completed.compareAndSet(false, true)) {
                    // An exception from the SDK call itself has no FormError, so it maps to
                    // provider with code -1.
                    emit(callback, false, "provider", -1);
                }
            }
        });
    }

    public static void loadAndShowConsentFormIfRequired(final HaxeObject callback) {
        final Activity activity = mainActivity;
        // consentInformation stays null until requestConsentInfoUpdate has run, so calling this
        // first reports invalid_state.
        if (activity == null || consentInformation == null) {
            emit(callback, false, "invalid_state", -1);
            return;
        }
        activity.runOnUiThread(() -> {
            final AtomicBoolean completed = new AtomicBoolean(false);
            try {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        error -> {
                            if (completed.compareAndSet(false, true)) {
                                // A null error from the SDK is reported as success by
                                // emitFormResult.
                                emitFormResult(callback, error);
                            }
                        }
                );
            } catch (final Throwable error) {
                if (completed.compareAndSet(false, true)) {
                    emit(callback, false, "provider", -1);
                }
            }
        });
    }

    public static void showPrivacyOptions(final HaxeObject callback) {
        final Activity activity = mainActivity;
        if (activity == null || consentInformation == null) {
            emit(callback, false, "invalid_state", -1);
            return;
        }
        activity.runOnUiThread(() -> {
            final AtomicBoolean completed = new AtomicBoolean(false);
            try {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        activity,
                        error -> {
                            if (completed.compareAndSet(false, true)) {
                                emitFormResult(callback, error);
                            }
                        }
                );
            } catch (final Throwable error) {
                if (completed.compareAndSet(false, true)) {
                    emit(callback, false, "provider", -1);
                }
            }
        });
    }

    /**
     * False both before any consent update and whenever the SDK says ads may not be requested.
     */
    static boolean canRequestAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }

    /**
     * A null FormError means the form flow finished without error, so it is reported as ok with
     * code -1 and a null category.
     */
    private static void emitFormResult(final HaxeObject callback, final FormError error) {
        if (error == null) {
            emit(callback, true, null, -1);
        } else {
            emit(callback, false, errorCategory(error), error.getErrorCode());
        }
    }

    private static void emit(
            final HaxeObject callback,
            final boolean success,
            final String category,
            final int code) {
        if (callback == null) return;
        // Fallback sent if building the JSON throws; it reports failure with the provider category
        // and has no GPP fields.
        String payload = "{\"ok\":false,\"status\":\"unknown\",\"canRequestAds\":false,"
                + "\"privacyOptionsRequirement\":\"unknown\",\"errorCategory\":\"provider\","
                + "\"errorCode\":-1}";
        try {
            final JSONObject value = new JSONObject();
            value.put("ok", success);
            value.put("status", consentStatus());
            value.put("canRequestAds", canRequestAds());
            value.put("privacyOptionsRequirement", privacyOptionsRequirement());
            value.put("gppString", preferenceString(GPP_STRING_KEY));
            value.put("gppSid", preferenceString(GPP_SECTION_IDS_KEY));
            // JSONObject.NULL keeps the key and serializes it as JSON null; putting a plain null
            // would remove the key.
            value.put("errorCategory", category == null ? JSONObject.NULL : category);
            value.put("errorCode", code);
            payload = value.toString();
        } catch (final Throwable ignored) {
        }
        // Example after a successful update where consent was obtained:
        // {"ok":true,"status":"obtained","canRequestAds":true,...,"errorCategory":null,"errorCode":-1}.
        callback.call1("call1", payload);
    }

    private static String consentStatus() {
        if (consentInformation == null) return "unknown";
        // Any status outside the three listed maps to unknown.
        switch (consentInformation.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.REQUIRED:
                return "required";
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                return "not_required";
            case ConsentInformation.ConsentStatus.OBTAINED:
                return "obtained";
            default:
                return "unknown";
        }
    }

    private static String privacyOptionsRequirement() {
        if (consentInformation == null) return "unknown";
        final ConsentInformation.PrivacyOptionsRequirementStatus status =
                consentInformation.getPrivacyOptionsRequirementStatus();
        if (status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            return "required";
        }
        if (status == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
            return "not_required";
        }
        return "unknown";
    }

    /**
     * Returns Object so the JSON value can be a string or JSONObject.NULL: a missing key gives an
     * empty string, while a non-string value or no activity gives null.
     */
    private static Object preferenceString(final String key) {
        if (mainActivity == null) return JSONObject.NULL;
        // The package name plus _preferences is the file name Android uses for an app's default
        // shared preferences.
        final SharedPreferences preferences = mainActivity.getSharedPreferences(
                mainActivity.getPackageName() + "_preferences",
                Context.MODE_PRIVATE
        );
        final Object value = preferences.getAll().get(key);
        if (value == null) return "";
        return value instanceof String ? value : JSONObject.NULL;
    }

    /**
     * Only three codes have their own categories; every other code, and a null error, becomes
     * provider.
     */
    private static String errorCategory(final FormError error) {
        if (error == null) return "provider";
        switch (error.getErrorCode()) {
            case FormError.ErrorCode.TIME_OUT:
                return "timeout";
            case FormError.ErrorCode.INTERNET_ERROR:
                return "network";
            case FormError.ErrorCode.INVALID_OPERATION:
                return "invalid_state";
            default:
                return "provider";
        }
    }
}

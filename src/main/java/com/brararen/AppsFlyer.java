/*
 * Bridges a Haxe game to the AppsFlyer SDK. When the activity is created, onCreate reads the dev
 * key from manifest meta-data, initializes and starts the SDK, and stores the attribution status
 * and media source in static fields from the conversion listener. The static methods called from
 * Haxe post their work to the UI thread: they log level, purchase or named events, set the
 * customer id, or validate a purchase kept in default shared preferences. Results go back to Haxe
 * as JSON strings with a "type" code and a "value" or "error", sent through the one stored
 * callback via call1. setAppsFlyerCallback has to run before any method that reports through the
 * callback.
 */
package com.brararen;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Haxe extension wrapping the AppsFlyer SDK.
 */
public class AppsFlyer extends Extension {

    private static final String TAG = "AppsFlyerAndroid";
    /**
     * Type codes go into the JSON "type" field as strings, so the AppsFlyer id arrives as
     * {"type":"3","value":"..."}.
     */
    private static int EVENT_TYPE_NONE = 0;
    private static int EVENT_TYPE_VALIDATE_PURCHASE_SUCCESS = 1;
    private static int EVENT_TYPE_VALIDATE_PURCHASE_FAILURE = 2;
    private static int EVENT_TYPE_AFID = 3;
    private static int EVENT_TYPE_CONVERSION_INFO_STATUS = 4;
    private static int EVENT_TYPE_CONVERSION_INFO_SOURCE = 5;
    /**
     * Every reporting method uses this callback, and only setAppsFlyerCallback sets it.
     */
    private static HaxeObject appsFlyerCallback;
    private static String AF_DEV_KEY;
    /**
     * The conversion listener writes these two fields and the UI-thread getters read them. They
     * stay null until conversion data arrives, and the getters send null as an empty string.
     */
    private static String CONVERSION_INFO_STATUS;
    private static String CONVERSION_INFO_SOURCE;

    public static void initialize(boolean bool, String mID) {
    }

    public static void shutdown() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate AppsFlyer");
        super.onCreate(savedInstanceState);
        // Used only if the manifest meta-data lookup below fails or has no key.
        AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
        PackageManager packageManager = mainActivity.getPackageManager();
        try {
            // metaData is null when the manifest declares no meta-data. The NullPointerException
            // catch below handles that case and leaves the placeholder key in place.
            Bundle metaData = packageManager.getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Keeps the placeholder above when the key is absent.
            AF_DEV_KEY = metaData.getString("appsflyer.sdk.key", AF_DEV_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        // Only the key's length is logged, not the key itself.
        Log.d(TAG, "AppsFlyer Key: " +AF_DEV_KEY.length());
        // The listener only stores attribution from onConversionDataSuccess; the other three
        // callbacks just log.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) Log.d(TAG, "conversion_attribute: " + attrName + " = " + conversionData.get(attrName));
                //store raw conversion data
                CONVERSION_INFO_STATUS = Objects.requireNonNull(conversionData.get("af_status")).toString();
                // Organic installs have no media source, so the source is cleared. For any other
                // status, media_source must be present or requireNonNull throws, just as it does
                // above when af_status is missing.
                if(CONVERSION_INFO_STATUS.equals("Organic")){
                    CONVERSION_INFO_SOURCE = "";
                }else{
                    CONVERSION_INFO_SOURCE = Objects.requireNonNull(conversionData.get("media_source")).toString();
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) Log.d(TAG, "onAppOpen_attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // init registers the conversion listener with the key, then start sends the launch with
        // the same key and reports the result through myListener.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, mainActivity.getApplicationContext());
        AppsFlyerLib.getInstance().start(mainActivity.getApplication(), AF_DEV_KEY, myListener());
        Log.d(TAG, "AppsFlyer Done");
    }

    /**
     * The returned listener only logs the outcome of the launch request. A null error description
     * is replaced by a fixed message.
     */
    private AppsFlyerRequestListener myListener(){
        return new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Launch sent successfully, Appsflyer got 200 response code from server");
            }

            @Override
            public void onError(int errorCode, String errorDescription) {
                Log.d(TAG, "Launch failed to be sent:\n" +
                        "Error code: " + errorCode + "\n"
                        + "Error description: " + (errorDescription == null ? "Unable to retrieve error message" : errorDescription));
            }
        };
    }

    /**
     * Stores the callback and pushes the AppsFlyer id and conversion info to it.
     */
    public static void setAppsFlyerCallback(HaxeObject appsFlyerCallback) {
        // Each getter posts its own runnable, so the three messages reach Haxe on the UI thread in
        // this order: id, status, source.
        AppsFlyer.appsFlyerCallback = appsFlyerCallback;
        getAFID();
        getConversionInfoStatus();
        getConversionInfoSource();
    }

    /**
     * Logs af_level_achieved with integer values, so level 3 and score 1200 give {af_level=3,
     * af_score=1200}.
     */
    public static void sendLevelEvent(final int level, final int score) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_level", level);
                eventValue.put("af_score", score);

                AppsFlyerLib.getInstance().logEvent(mainActivity, "af_level_achieved", eventValue);
            }
        });
    }

    /**
     * The id is set on the UI thread, like every other SDK call in this class.
     */
    public static void setCID(final String cid) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppsFlyerLib.getInstance().setCustomerUserId(cid);
            }
        });
    }

    public static void getAFID() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null id is sent as an empty value rather than skipped.
                String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(mainActivity.getApplicationContext());
                JSONObject json = new JSONObject();
                try {
                    json.put("type", String.valueOf(EVENT_TYPE_AFID));
                    json.put("value", appsFlyerUID == null ? "" : appsFlyerUID);
                    appsFlyerCallback.call1("call1", json.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "getAFID() Invalid JSON string: " + json, e);
                }
            }
        });
    }

    /**
     * params is a flat key/value list, so ["item","sword","qty","2"] becomes {item=sword, qty=2}.
     * Values stay strings, and a repeated key keeps its last value.
     */
    public static void sendNamedEvent(final String name, final String[] params) {

        // An odd length is logged and the event is dropped before anything is posted to the UI
        // thread.
        if (params.length % 2 != 0) {
            Log.d(TAG, "sendNamedEvent requires the number of parameters to be a multipy of 2 since it's basically a key-value pair set");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> eventValue = new HashMap<>();
                for (int i = 0; i < params.length; i += 2) {
                    eventValue.put(params[i], params[i + 1]);
                }
                AppsFlyerLib.getInstance().logEvent(mainActivity, name, eventValue);
            }
        });
    }

    public static void sendPurchaseEvent(final String contentId, final String contentType, final float revenue, final String currency) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> eventValue = new HashMap<>();
                // Revenue is stored as a boxed Float, while the other fields are strings.
                eventValue.put("af_revenue", revenue);
                eventValue.put("af_content_type", contentType);
                eventValue.put("af_content_id", contentId);
                eventValue.put("af_currency", currency);

                AppsFlyerLib.getInstance().logEvent(mainActivity, "af_purchase", eventValue);
            }
        });
    }

    /**
     * Validates the purchase stored in default shared preferences under public_key,
     * purchase_signature and purchase_data, using the given price and currency.
     */
    public static void validatePurchase(final String productId, final String productType, final String price, final String currency) {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new validator listener is registered on each call before validating. The
                // outcome reaches Haxe as type 1 on success, or as type 2 with the error text on
                // failure.
                AppsFlyerLib.getInstance().registerValidatorListener(mainActivity, new AppsFlyerInAppPurchaseValidatorListener() {

                    @Override
                    public void onValidateInApp() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("type", String.valueOf(EVENT_TYPE_VALIDATE_PURCHASE_SUCCESS));
                            appsFlyerCallback.call1("call1", json.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, "onValidateInApp() Invalid JSON string: " + json, e);
                        }
                    }

                    @Override
                    public void onValidateInAppFailure(String error) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("type", String.valueOf(EVENT_TYPE_VALIDATE_PURCHASE_FAILURE));
                            json.put("error", error);
                            appsFlyerCallback.call1("call1", json.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, "onValidateInAppFailure() Invalid JSON string: " + json, e);
                        }
                    }
                });

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                String base64EncodedPublicKey = sp.getString("public_key", null);
                String signedData = sp.getString("purchase_signature", null);
                String purchaseData = sp.getString("purchase_data", null);

                // The signature and purchase data are removed before validation, so a later call
                // does not resend them unless new data is saved. The public key is kept. commit
                // writes synchronously.
                sp.edit().remove("purchase_signature").remove("purchase_data").commit();

                // Any missing preference is passed as null, and the final null supplies no
                // additional event parameters.
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(mainActivity, base64EncodedPublicKey, signedData, purchaseData, price, currency, null);
            }
        });
    }

    /**
     * Sends the stored af_status as type 4, or an empty value if conversion data has not arrived
     * yet.
     */
    public static void getConversionInfoStatus() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", String.valueOf(EVENT_TYPE_CONVERSION_INFO_STATUS));
                    json.put("value", CONVERSION_INFO_STATUS == null ? "" : CONVERSION_INFO_STATUS);
                    appsFlyerCallback.call1("call1", json.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "getConversionInfoStatus() Invalid JSON string: " + json, e);
                }
            }
        });
    }

    /**
     * Sends the media source as type 5. It is empty for organic installs and before conversion
     * data arrives.
     */
    public static void getConversionInfoSource() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", String.valueOf(EVENT_TYPE_CONVERSION_INFO_SOURCE));
                    json.put("value", CONVERSION_INFO_SOURCE == null ? "" : CONVERSION_INFO_SOURCE);
                    appsFlyerCallback.call1("call1", json.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "getConversionInfoSource() Invalid JSON string: " + json, e);
                }
            }
        });
    }
}

/*
 * Bridges the Haxe side to the Singular SDK. initialize configures the SDK with the given key, the
 * secret from SingularConstants and a custom user id, and runs on the caller's thread. The event,
 * id and callback methods instead post their work to the main activity's UI thread. Level and
 * named events are sent as JSON objects, purchases as key-value arguments, and setSingularCallback
 * stores a Haxe object that then receives the saved Singular id as a JSON string.
 */
package com.brararen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

public class SingularNative extends Extension {

    private final static String TAG = "SingularNativeAndroid";

    /**
     * Must be set through setSingularCallback before getSGID runs, since getSGID calls it
     * directly.
     */
    private static HaxeObject singularManagerCallback = null;
    private static int EVENT_TYPE_NONE = 0;
    /**
     * Sent as the string "3" in the type field of the JSON that getSGID builds.
     */
    private static int EVENT_TYPE_SGID = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void initialize(boolean isDebugMode, String androidSingularKey, String customUserId)
    {
        // isDebugMode is ignored; the secret comes from SingularConstants.
        SingularConfig singularConfig = new SingularConfig(androidSingularKey, SingularConstants.SECRET).withCustomUserId(customUserId);

        Singular.init(mainActivity.getApplicationContext(), singularConfig);
    }

    /**
     * Sends level_achieved with numeric fields, e.g. level 4 and score 1200 give
     * {"level":4,"score":1200}; any error is logged, not thrown.
     */
    public static void sendLevelEvent(final int level, final int score){
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(SingularConstants.LEVEL, level);
                    jsonObject.put(SingularConstants.SCORE, score);
                    Singular.eventJSON(SingularConstants.LEVEL_ACHIVED, jsonObject);
                } catch (Exception e) {
                    android.util.Log.d(TAG, "error in sendLevelEvent : " + e);
                }
            }
        });
    }

    public static void sendNamedEvent(final String name, final String[] params) {

        // Parameters are flat key-value pairs: {"a","1","b","2"} becomes {"a":"1","b":"2"}, and a
        // repeated key keeps its last value. An odd count such as 3 is rejected here, before
        // anything is posted, so no event is sent.
        if (params.length % 2 != 0) {
            android.util.Log.d(TAG, "sendNamedEvent requires the number of parameters to be a multipy of 2 since it's basically a key-value pair set");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < params.length; i+=2) {
                        jsonObject.put(params[i], params[i + 1]);
                    }
                    Singular.eventJSON(name, jsonObject);
                } catch (JSONException e) {
                    android.util.Log.d(TAG, "error in serializing extra args : " + e);
                }
            }
        });
    }

    /**
     * Replaces the custom user id given to initialize for events sent afterwards.
     */
    public static void setCID(final String newCid)
    {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Singular.setCustomUserId(newCid);
            }
        });
    }

    public static void setSingularCallback(HaxeObject callback) {
        // The field is set before getSGID so that its posted runnable hands the id to this new
        // callback.
        singularManagerCallback = callback;
        getSGID();
    }

    public static void getSGID() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                SharedPreferences sharedPref = mainActivity.getSharedPreferences("pref-singular-id", Context.MODE_PRIVATE);
                // When no id has been saved, the value goes out as an empty string, e.g.
                // {"type":"3","value":""}.
                String singularId = sharedPref.getString("singular-id", null);
                try {
                    json.put("type", String.valueOf(EVENT_TYPE_SGID));
                    json.put("value", singularId == null ? "" : singularId);
                    singularManagerCallback.call1("call1", json.toString());
                } catch (JSONException ex) {
                    Log.e(TAG, "getAFID() Invalid JSON string: " + json, ex);
                }
            }
        });
    }

    public static void sendPurchaseEvent(final String skuDetails, final String type, final double price, final String currencyCode, final String data, final String signature) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sent as the __iap__ revenue event with currency, price, receipt, signature and
                // type; pk is null when the "purchase_data" entry has never been stored.
                Singular.event("__iap__",
                        "pcc", currencyCode,
                        "r", price,
                        "pk", PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("purchase_data", null), // purchase data stored in the preferences
                        "receipt", data,
                        "receipt_signature", signature,
                        "content_type", type,
                        "is_revenue_event", true
                );
            }
        });

    }
}

/*
 * Reports the device's network state to a Haxe callback as an integer code.
 * setReachabilityCallback stores the callback, registers a new connectivity broadcast receiver on
 * the application context and reports the current state at once. Each later broadcast runs
 * onReachabilityChanged, which checks the active network on the UI thread and sends 0, 1, 2 or 3.
 * Both methods share the static callback field, so nothing is reported until it is set.
 */
package com.brararen.extension.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

/**
 * Reachability
 * com.brararen.extension.reachability
 *
 * Encapsulate checking network reachability
 */

public class Reachability {

    // CONSTANTS ======================================================================
    private static final String TAG = "Reachability";

    // VARIABLES ======================================================================
    private static HaxeObject hx_onReachabilityChanged;
    private static BroadcastReceiver networkStateReceiver;

    // CONSTRUCTORS & INIT ============================================================

    private Reachability() {}

    // PUBLIC =========================================================================
    public static void onReachabilityChanged() {
        // Until setReachabilityCallback has run there is nothing to report to, so the check is
        // skipped and the event is dropped.
        if (null == hx_onReachabilityChanged)
            return;

        Extension.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onReachabilityChanged()");
                ConnectivityManager connMgr = (ConnectivityManager) Extension.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                // A null active network and one that is not connected both report 0; only a
                // connected network is sorted by its type.
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Wi-Fi reports 1, mobile data reports 2, and any other connected type reports
                    // 3.
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            // mobile data connected
                            hx_onReachabilityChanged.call1("call1", 2);
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            // wifi connected
                            hx_onReachabilityChanged.call1("call1", 1);
                            break;
                        default:
                            // unknown connected
                            hx_onReachabilityChanged.call1("call1", 3);
                            break;
                    }
                } else {
                    // no connection
                    hx_onReachabilityChanged.call1("call1", 0);
                }
            }
        });
    }

    /**
     * Each call replaces the receiver that an earlier call registered.
     */
    public static void setReachabilityCallback(HaxeObject hxObject) {
        hx_onReachabilityChanged = hxObject;

        // Unregistering the earlier receiver first leaves one live receiver, so repeated calls do
        // not send duplicate reports for each broadcast.
        if (networkStateReceiver != null) {
            Extension.mainActivity.getApplicationContext().unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "networkStateReceiver()");
                onReachabilityChanged();
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Extension.mainActivity.getApplicationContext().registerReceiver(networkStateReceiver, filter);

        // Reports once right away so Haxe learns the current state without waiting for the network
        // to change.
        onReachabilityChanged();
    }
}

/*
 * Forwards every broadcast it receives to Reachability.onReachabilityChanged, which sends a report
 * only once a Haxe callback has been set.
 */
package com.brararen.extension.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ReachabilityReceiver
 * com.brararen.extension.reachability
 * <p>
 * Encapsulate checking network reachability
 */

public class ReachabilityReceiver extends BroadcastReceiver {

    // CONSTANTS ======================================================================
    private static final String TAG = "Reachability";

    // PUBLIC =========================================================================

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "!!! onReachabilityChanged()");
        // The intent is not inspected, so any broadcast delivered here starts a fresh network
        // check.
        Reachability.onReachabilityChanged();
    }
}

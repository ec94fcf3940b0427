/*
 * Posts a notification carried inside a broadcast intent and removes its id from the set of
 * pending ids kept under "ids" in the "com.brararen.notification" preferences. The whole handling
 * runs under one static lock, so two broadcasts handled at once cannot both read the old set and
 * have one write undo the other's removal.
 */
package com.brararen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION = "notification";
    public static final String NOTIFICATION_ID = "notification.id";
    public static final String NOTIFICATION_TIME = "notification.time";
    private final static String TAG = "NotificationReceiver";
    private static Object staticLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {

        synchronized (NotificationReceiver.staticLock) {

            try {

                Notification notification = intent.getParcelableExtra(NOTIFICATION);
                String id = intent.getStringExtra(NOTIFICATION_ID);

                // When either extra is missing the broadcast is ignored and the stored set is left
                // alone.
                if (notification != null && id != null) {
                    // we have to remove it from the pending ids
                    SharedPreferences prefs = context.getSharedPreferences("com.brararen.notification", Context.MODE_PRIVATE);
                    // The set returned by getStringSet must not be modified in place, so the
                    // removal works on a copy, which is only persisted when it held the id.
                    Set<String> stringSet = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
                    boolean removed = stringSet.remove(id);

                    if (removed) {
                        // commit writes synchronously, so the shortened set is stored before the
                        // notification is shown.
                        prefs.edit().putStringSet("ids", stringSet).commit();
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The id string is the tag and its hashCode the numeric id, so a later
                    // broadcast with the same id replaces the shown notification instead of adding
                    // one.
                    notificationManager.notify(id, id.hashCode(), notification);
                }

            } catch (Exception ex) {
                Log.e(TAG, "NotificationReceiver() Error", ex);
            }

        }
    }

}

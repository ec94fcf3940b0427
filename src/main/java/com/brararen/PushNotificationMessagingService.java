/*
 * Receives Firebase Cloud Messaging callbacks, forwarding each new token to
 * Firebase.notifyNewFcmToken before the base handling; incoming messages get only the default
 * handling.
 */
package com.brararen;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Firebase.notifyNewFcmToken(token);
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}

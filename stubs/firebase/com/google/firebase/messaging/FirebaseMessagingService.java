// A small stand-in for Firebase (com.google.firebase), written for this app: a plain local push service,
// only the members the app calls: a plain Service whose hooks the app overrides. A push is delivered
// by calling onMessageReceived(new RemoteMessage(data)) on the service (no network here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Hook for a push message; does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Hook for a new token; does nothing here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// A small stand-in for Firebase (com.google.firebase), written for this app: a plain local push service,
// only the members the app calls: a plain Service whose onTokenRefresh() the app overrides. This
// stand-in's token never changes, so nothing calls onTokenRefresh() on its own.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Hook for a new token; does nothing here. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Handles instance ID token refreshes by asking FirebaseInstanceId for the current token; the
 * returned token is not kept anywhere here.
 */
package com.lanlatra.mindtester.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}

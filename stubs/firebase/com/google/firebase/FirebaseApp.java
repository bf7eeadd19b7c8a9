// A small stand-in for Firebase (com.google.firebase), written for this app: a plain local push service,
// only the members the app calls. initializeApp(Context) is the setup call for Application.onCreate;
// getInstance() and getApplicationContext() let the stand-in's other classes reach that context.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static volatile FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Setup: keeps the application context; a later call replaces it. */
    public static FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        FirebaseApp firebaseApp = new FirebaseApp(app != null ? app : context);
        instance = firebaseApp;
        return firebaseApp;
    }

    /** The app set up by initializeApp; throws IllegalStateException before it. */
    public static FirebaseApp getInstance() {
        FirebaseApp app = instance;
        if (app == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        }
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

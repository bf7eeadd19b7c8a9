/*
 * Sets up app-wide singletons in onCreate. It keeps this instance for static access, initializes
 * UniversalPreferences and Firebase, and stores the device's ANDROID_ID in Constant.strDeviceID.
 * getInstance returns null until onCreate has run. Every request goes through one lazily created
 * Volley queue and is tagged with an int, so cancelPendingRequests can drop all outstanding
 * requests that share a tag.
 */
package com.lanlatra.mindtester.common;

import android.app.Application;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.Observable;

/**
 * The application: one Volley request queue for every server call, tagged by PendingID, and one
 * observer that tells the open screens of profile and language changes (ObserverActionID).
 */
public class MindtesterApplication extends Application {
    private static MindtesterApplication mInstance;
    private RequestQueue mRequestQueue;
    private final ActionObservable observer = new ActionObservable();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // UniversalPreferences must be initialized here, before any code calls its getInstance, as
        // the adapters do.
        UniversalPreferences.initialize(this);
        FirebaseApp.initializeApp(this);
        Constant.strDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized MindtesterApplication getInstance() {
        return mInstance;
    }

    public ActionObservable getObserver() {
        return observer;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use with the application context, so it is not tied to any
        // activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, int tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(int tag) {
        // If nothing was ever queued there is nothing to cancel, and the queue is not created just
        // to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Holds the last action id; setting one notifies every observer.
     */
    public static class ActionObservable extends Observable {
        private int value;

        public void setValue(int value) {
            this.value = value;
            // java.util.Observable's notifyObservers does nothing unless the changed flag is set.
            // It clears the flag afterwards, so setting the same value twice still notifies twice.
            setChanged();
            notifyObservers(value);
        }

        public int getValue() {
            return value;
        }
    }
}

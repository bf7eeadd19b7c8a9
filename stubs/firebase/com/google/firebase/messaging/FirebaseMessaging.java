// A small stand-in for Firebase (com.google.firebase), written for this app: a plain local push service,
// only the members the app calls. subscribeToTopic records the topic: in memory, and also in
// SharedPreferences ("firebase_stand_in", key "topics") once FirebaseApp.initializeApp has run.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final String PREFS = "firebase_stand_in";
    private static final String KEY_TOPICS = "topics";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Records the subscription (the app does not use a result, so none is given). */
    public synchronized void subscribeToTopic(String topic) {
        if (topic == null) {
            return;
        }
        topics.add(topic);
        try {
            SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            Set<String> stored = new LinkedHashSet<>(prefs.getStringSet(KEY_TOPICS, new LinkedHashSet<String>()));
            stored.addAll(topics);
            prefs.edit().putStringSet(KEY_TOPICS, stored).apply();
        } catch (IllegalStateException notInitialized) {
            // kept in memory only until initializeApp has run
        }
    }
}

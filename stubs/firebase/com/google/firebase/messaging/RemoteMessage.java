// A small stand-in for Firebase (com.google.firebase), written for this app: a plain local push service,
// only the members the app calls: the data map a push brings.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data));
    }

    /** The push's key-value data (never null; a missing key answers null). */
    public Map<String, String> getData() {
        return data;
    }
}

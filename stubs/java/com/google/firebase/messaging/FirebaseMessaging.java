// Stand-in for Firebase's FirebaseMessaging: the served client clashes with this support-28 build.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. The served Firebase client needs
 * androidx and Play services 17, which clash with this support-library 28 build, so this plain
 * class takes its place: topic subscriptions are kept in memory and no server is contacted.
 */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Records the topic; subscribing twice to one topic keeps a single entry.
     */
    public synchronized void subscribeToTopic(String topic) {
        if (topics.add(topic)) {
            Log.i(TAG, "Subscribed to topic " + topic);
        }
    }
}

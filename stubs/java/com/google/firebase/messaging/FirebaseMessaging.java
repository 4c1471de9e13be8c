/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is served
 * only for AndroidX and whose push server is Google's: the members this app calls. Topic
 * subscriptions are kept in this process.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Any string is kept as given; Firebase's rejects topic names outside its allowed pattern.
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics this app instance is subscribed to. */
    public Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}

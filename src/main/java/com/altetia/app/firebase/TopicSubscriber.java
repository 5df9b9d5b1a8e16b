/*
 * Subscribes this app instance to a named Firebase Cloud Messaging topic without waiting for or
 * checking the result.
 */
package com.altetia.app.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

public class TopicSubscriber {

    public static void subscribe(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

}

/*
 * Checks that MyFirebaseMessagingService posts a notification only when a data message carries
 * both a title and a body, and that tapping it opens SplashActivity.
 */
package com.altetia.app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.altetia.app.TestSupport;
import com.altetia.app.ui.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Creates the service through its lifecycle. The shadow NotificationManager records every
        // notification the service posts.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = Shadows.shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when
     * reading keysAndValues[i + 1].
     */
    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void messageWithTitleAndBodyPostsNotificationOpeningSplash() {
        service.onMessageReceived(message("title", "Hello", "body", "New servers"));

        // Exactly one notification is posted, with the message's title and body as its title and
        // text.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New servers", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Reads the intent saved inside the PendingIntent to check which activity a tap would
        // open.
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageMissingTitleOrBodyPostsNothing() {
        // Title only, body only and no data each post nothing.
        service.onMessageReceived(message("title", "Hello"));
        service.onMessageReceived(message("body", "New servers"));
        service.onMessageReceived(message());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}

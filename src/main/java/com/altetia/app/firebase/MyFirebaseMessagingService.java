/*
 * Turns incoming Firebase data messages into system notifications that open SplashActivity when
 * tapped. onMessageReceived reads the "title" and "body" keys from the data payload and passes
 * them to showNotification. showNotification builds the notification with the platform channel API
 * on Android O and later, and with NotificationCompat on older versions. Every notification uses
 * the same id, so a new message replaces the one still shown instead of stacking.
 */
package com.altetia.app.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altetia.app.R;
import com.altetia.app.ui.SplashActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages whose data payload is empty are ignored.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> obj = remoteMessage.getData();
            JSONObject json = new JSONObject(obj);
            try {
                // getString throws JSONException when either key is missing, so a payload without
                // both title and body produces no notification; the exception is only printed.
                String message = json.getString("body");
                String title = json.getString("title");

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                showNotification(intent, 10000002, title, message);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void showNotification(Intent intent, int id, String title, String text) {
        try {
            // The current time, truncated to int, varies the request code between calls so an
            // earlier PendingIntent is not reused; FLAG_ONE_SHOT lets each one fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later require a channel; creating it again with the same id on every
            // message is allowed and keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.altetia.app",
                        "Channel One", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);

                // The builder's channel id must match the one registered above, or the
                // notification is not shown on these versions.
                Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "com.altetia.app")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setStyle(new Notification.BigTextStyle().bigText(text))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                notificationManager.notify(id, notificationBuilder.build());

            } else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                notificationManager.notify(id, notificationBuilder.build());
            }

        } catch (Exception ex) {
            // Any failure while building or posting is printed and swallowed, so this method never
            // throws.
            ex.printStackTrace();
        }
    }


}

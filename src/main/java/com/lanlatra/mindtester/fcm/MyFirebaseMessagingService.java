/*
 * Turns each incoming FCM data message into a system notification, provided the user's stored
 * setting allows notifications. onMessageReceived reads that setting through a new PrefManager,
 * pulls the title and message keys from the data payload and passes them to shownotification. That
 * method first registers the notification channel on Android O and later. It then builds a
 * notification that opens WelcomeActivity when tapped and posts it under one fixed ID.
 */
package com.lanlatra.mindtester.fcm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.WelcomeActivity;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.CodeReUse;

@SuppressLint("Registered")
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MyFirebaseMessagingService";
    private PrefManager prefManager;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        prefManager = new PrefManager(getApplicationContext());
        if (prefManager.getReceiveNotification()) {
            // If either key is absent, get returns null and that null goes straight into the
            // notification builder.
            shownotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
        }
    }

    private void shownotification(String title, String message) {
        // Channels exist only from API 26. Re-creating the same channel ID on each message leaves
        // an existing channel's importance, lights and vibration unchanged, because the platform
        // only updates the name and description of an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CodeReUse.CHANNEL_ID, CodeReUse.CHANNEL_NAME, importance);
            mChannel.setDescription(CodeReUse.CHANNEL_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Alternating off and on durations in milliseconds, beginning with a 100 ms pause.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotifyManager.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent, refreshed from this intent each time.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CodeReUse.CHANNEL_ID)
                .setSmallIcon(R.drawable.mindtester_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.mindtester_logo))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed ID 0 means each new notification replaces the one still showing instead of
        // stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }
}

/*
 * Drives the push path end to end under Robolectric. A data-only message with title and message
 * keys reaches the messaging service, which posts one notification that opens the welcome screen.
 * Once the notification preference is turned off, the same call posts nothing. Then the token
 * refresh service runs, and the token it stores in the app's shared preferences must equal what
 * the instance-id lookup returns. The steps depend on their order because the preference change
 * stays in effect for the rest of the test.
 */
package com.lanlatra.mindtester;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlatra.mindtester.activity.WelcomeActivity;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.fcm.MyFirebaseInstanceIdService;
import com.lanlatra.mindtester.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    public void pushPostsNotificationOnlyWhileAllowedAndTokenIsFetched() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Nothing has muted notifications yet, so exactly one notification is expected, with the
        // payload's title and text and a content intent aimed at the welcome screen.
        service.onMessageReceived(push("New quiz", "Science level E is open"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("New quiz", shadowOf(shown).getContentTitle().toString());
        assertEquals("Science level E is open", shadowOf(shown).getContentText().toString());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing what was posted first makes the empty check below depend only on the muted
        // message.
        manager.cancelAll();
        new PrefManager(app).setReceiveNotification(false);
        service.onMessageReceived(push("Muted", "not shown"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // Reads the token back from the private preferences file the refresh wrote to; a null here
        // would mean nothing was stored.
        String token = app.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        assertEquals(token, FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Builds a message that carries only a data payload, holding the two keys whose values show up
     * as the notification's title and body.
     */
    private static RemoteMessage push(String title, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", message);
        return new RemoteMessage(data);
    }
}

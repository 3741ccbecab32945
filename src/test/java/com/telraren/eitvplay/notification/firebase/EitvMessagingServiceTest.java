/*
 * Feeds FCM RemoteMessages into EitvMessagingService and checks both what it posts to the
 * NotificationManager and what it hands to its static listener. message builds the Bundle the host
 * would deliver, with a fixed id, sent time and notification_id plus any extra key and value
 * pairs; deliver sets up a fresh service for every message. The listener is static on the service,
 * so each test sets it before delivering, while the arrived list belongs to the test instance. A
 * message of an unknown type, or one without the notification mark, reaches neither the listener
 * nor the tray.
 */
package com.telraren.eitvplay.notification.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.telraren.eitvplay.userinterface.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EitvMessagingServiceTest {

    private final List<NotificationMessage> arrived = new ArrayList<>();
    /**
     * A method reference, so each message the service hands over is appended in arrival order.
     */
    private final EitvMessagingService.NotificationListener listener = arrived::add;

    /** An FCM message as the host hands it to the service: "gcm.n.e" marks a notification message. */
    private static RemoteMessage message(boolean notification, String type, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:1700000000000000%abc");
        bundle.putLong("google.sent_time", 1700000000000L);
        bundle.putString("from", "000000000000");
        if (notification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", "CenturyPlay");
            bundle.putString("gcm.notification.body", "Novidade no CenturyPlay");
        }
        bundle.putString("type", type);
        bundle.putString("notification_id", "n1");
        // data is read as key and value pairs; an odd count throws at data[i + 1].
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static void deliver(RemoteMessage message) {
        // Each call builds and creates a new service and calls onMessageReceived directly, without
        // Firebase's own dispatch.
        Robolectric.setupService(EitvMessagingService.class).onMessageReceived(message);
    }

    private static NotificationManager notificationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void aNotificationMessagePostsANotificationWhoseTapOpensMainWithIt() throws Exception {
        EitvMessagingService.setNotificationListener(listener);
        deliver(message(true, "notification"));

        // The channel must exist once the first message has been handled, and the notification is
        // posted under it.
        assertNotNull(notificationManager().getNotificationChannel("EiTV_Notification"));
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("EiTV_Notification", notification.getChannelId());
        assertEquals("CenturyPlay", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Novidade no CenturyPlay", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent reproduces a tap; the activity it starts is then read from the
        // application's shadow.
        notification.contentIntent.send();
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the parsed message under "notification"; the plain
        // "notification" type gives a CustomNotificationMessage with the bundle's id, body and
        // sent time.
        NotificationMessage extra = (NotificationMessage) opened.getSerializableExtra("notification");
        assertTrue(extra instanceof CustomNotificationMessage);
        assertEquals("n1", extra.getNotificationId());
        assertEquals("Novidade no CenturyPlay", extra.getBody());
        assertEquals(1700000000000L, extra.getSentTime());

        // The listener got the same message, once.
        assertEquals(1, arrived.size());
        assertEquals("n1", arrived.get(0).getNotificationId());
    }

    @Test
    public void eachMessageTypeIsParsedAndOthersAreNotShown() {
        EitvMessagingService.setNotificationListener(listener);
        deliver(message(true, "promo"));
        // Neither the unknown type nor a message without the notification mark reaches the
        // listener or the tray.
        deliver(message(false, "notification"));
        assertTrue(arrived.isEmpty());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        // Each type reads its own keys: achievement_id, event_id, and channel_id with id.
        deliver(message(true, "achievement", "achievement_id", "a3"));
        deliver(message(true, "event.start", "event_id", "e2"));
        deliver(message(true, "channel.media", "channel_id", "c1", "id", "m5"));
        deliver(message(true, "notification"));
        assertEquals(4, arrived.size());

        AchievementNotificationMessage achievement = (AchievementNotificationMessage) arrived.get(0);
        assertEquals("a3", achievement.getAchievementId());
        assertEquals("achievement", achievement.getType());

        EventNotificationMessage event = (EventNotificationMessage) arrived.get(1);
        assertEquals("e2", event.getEventId());

        ChannelUpdateMessage channel = (ChannelUpdateMessage) arrived.get(2);
        assertEquals("c1", channel.getChannelId());
        assertEquals("m5", channel.getMediaId());
        // The part after the dot becomes the sub type, while the whole string stays the type.
        assertEquals("media", channel.getSubType());
        assertEquals("channel.media", channel.getType());

        assertTrue(arrived.get(3).isCustomNotification());
        // Every parsed kind keeps the bundle's common body and notification_id.
        for (NotificationMessage m : arrived) {
            assertEquals("Novidade no CenturyPlay", m.getBody());
            assertEquals("n1", m.getNotificationId());
        }
        // One notification was posted for the four messages; the first test shows the plain type
        // posts one, so the other three went only to the listener.
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
    }
}

/*
 * Turns an incoming push message into one typed notification object. parseBundle reads a Bundle
 * keyed the way FCM flattens a message (gcm.notification.body, google.sent_time), while
 * parseRemoteMessage reads a RemoteMessage's data map and notification payload; both return null
 * when they cannot build a message. An exact match on the type key selects the achievement, custom
 * or event-start subclass, and any type containing "channel" is then turned into a
 * ChannelUpdateMessage instead. Instances implement Serializable, and the read flag is the only
 * state that can change after construction.
 */
package com.telraren.eitvplay.notification.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressWarnings("WeakerAccess")
public class NotificationMessage implements Serializable {

    @SuppressWarnings("unused")
    private static final String TAG = "NotificationMsg";

    /**
     * The parsers' switch matches the first, second and fourth of these exactly;
     * TYPE_CHANNEL_UPDATE is only searched for as a substring.
     */
    public static final String TYPE_CUSTOM_NOTIFICATION = "notification";
    public static final String TYPE_ACHIEVEMENT = "achievement";
    public static final String TYPE_CHANNEL_UPDATE = "channel";
    public static final String TYPE_EVENT_START = "event.start";

    /**
     * Every parser result starts with false here; setNotificationWasRead is the only way to change
     * it.
     */
    private boolean notificationWasRead;

    private String type;
    private String body;
    private String notificationId;
    /**
     * Send time as supplied with the message; parseBundle stores 0 when google.sent_time is
     * absent, because Bundle.getLong defaults to 0.
     */
    private long sentTime;

    public NotificationMessage(String notificationId, String type, String body, long sentTime, boolean notificationWasRead) {
        this.notificationId = notificationId;
        this.type = type;
        this.body = body;
        this.sentTime = sentTime;
        this.notificationWasRead = notificationWasRead;
    }

    /**
     * Answers by runtime class, not by the type string, so it is true only for instances built as
     * CustomNotificationMessage, which the parsers create for the exact type "notification".
     */
    public boolean isCustomNotification() {
        return this instanceof CustomNotificationMessage;
    }

    /**
     * Returns null for a null bundle, a missing type or body, or a type that matches no case;
     * otherwise the matching subclass, unread. Absent id keys such as notification_id or
     * achievement_id simply become null fields.
     */
    public static NotificationMessage parseBundle(Bundle bundle) {
        NotificationMessage notification = null;

        if(bundle != null) {
            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

            String type = bundle.getString("type");
            String body = bundle.getString("gcm.notification.body");
            long sentTime = bundle.getLong("google.sent_time");
            String notificationId = bundle.getString("notification_id");

            Log.d(TAG, "type: "+ type);
            Log.d(TAG, "body: "+ body);
            Log.d(TAG, "sentTime: "+ sentTime);
            Log.d(TAG, "not_id: "+ notificationId);

            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

            // The type check must come before the switch, since switching on a null String throws
            // NullPointerException; a missing body also rejects the message here, unlike
            // parseRemoteMessage.
            if(type == null) {
                return null;
            }

            if(body == null) {
                return null;
            }

            // Exact matches only; a type like channel.abc falls through with notification still
            // null and is handled below.
            switch(type) {
                case TYPE_ACHIEVEMENT:
                    Log.d(TAG, "notification: TYPE_ACHIEVEMENT");
                    notification = new AchievementNotificationMessage(notificationId, type, body, bundle.getString("achievement_id"), sentTime, false);
                    break;

                case TYPE_CUSTOM_NOTIFICATION:
                    Log.d(TAG, "notification: TYPE_CUSTOM_NOTIFICATION");
                    notification = new CustomNotificationMessage(notificationId, type, body, sentTime, false);
                    break;

                case TYPE_EVENT_START:
                    Log.d(TAG, "notification: TYPE_EVENT_START");
                    notification = new EventNotificationMessage(notificationId, bundle.getString("event_id"), type, body, sentTime, false);
                    break;
            }

            // Runs after the switch and overwrites its result, so a type containing "channel"
            // anywhere becomes a channel update.
            if(type.contains(TYPE_CHANNEL_UPDATE)) {
                Log.d(TAG, "notification: TYPE_CHANNEL_UPDATE");

                // The first dot-separated token is discarded and the second kept: "channel.abc"
                // yields subType "abc". A type with no dot, such as "channel", has no second
                // token, so the second nextToken throws NoSuchElementException.
                StringTokenizer tokenizer = new StringTokenizer(type, ".");
                tokenizer.nextToken();
                String subType = tokenizer.nextToken();
                // The media id is taken from the generic id key.
                notification = new ChannelUpdateMessage(notificationId, bundle.getString("channel_id"), bundle.getString("id"), type, subType, body, sentTime, false);
            }

            // Reached only when neither the switch nor the channel check produced a message.
            if(notification == null) {
                Log.d(TAG, "notification: Unknown notification!!");
                return null;
            }
        }
        return notification;
    }

    /**
     * Same mapping as parseBundle, but the id keys come from the data map and the body and send
     * time from the notification payload and the RemoteMessage itself. A null RemoteMessage or one
     * without a notification payload yields null.
     */
    public static NotificationMessage parseRemoteMessage(RemoteMessage remoteMessage) {
        NotificationMessage notification = null;

        if(remoteMessage != null) {
            Map<String, String> data = remoteMessage.getData();

            // Checked before the body is read, because getNotification().getBody() below
            // dereferences the payload.
            if(remoteMessage.getNotification() == null) {
                return null;
            }

            String type = data.get("type");
            String notificationId = data.get("notification_id");
            // Unlike parseBundle, a null body is not rejected and is stored as is.
            String body = remoteMessage.getNotification().getBody();
            long sentTime = remoteMessage.getSentTime();


            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

            Log.d(TAG, "type: "+ type);
            Log.d(TAG, "body: "+ body);
            Log.d(TAG, "sentTime: "+ sentTime);
            Log.d(TAG, "not_id: "+ notificationId);

            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");


            // Guards the switch below against a null String.
            if(type == null) {
                return null;
            }


            switch(type) {
                case TYPE_ACHIEVEMENT:
                    notification = new AchievementNotificationMessage(notificationId, type, body, data.get("achievement_id"), sentTime, false);
                    break;

                case TYPE_CUSTOM_NOTIFICATION:
                    notification = new CustomNotificationMessage(notificationId, type, body, sentTime, false);
                    break;

                case TYPE_EVENT_START:
                    notification = new EventNotificationMessage(notificationId, data.get("event_id"), type, body, sentTime, false);
                    break;
            }

            if(type.contains(TYPE_CHANNEL_UPDATE)) {
                Log.d(TAG, "notification: TYPE_CHANNEL_UPDATE");

                // Same second-token rule as parseBundle, with the same NoSuchElementException for
                // a channel type that has no dot.
                StringTokenizer tokenizer = new StringTokenizer(type, ".");
                tokenizer.nextToken();
                String subType = tokenizer.nextToken();
                notification = new ChannelUpdateMessage(notificationId, data.get("channel_id"), data.get("id"), type, subType, body, sentTime, false);
            }
        }
        // An unknown type that does not contain "channel" leaves notification null, which is
        // returned here without the log line parseBundle writes.
        return notification;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public boolean notificationWasRead() {
        return notificationWasRead;
    }

    /**
     * The only mutator; after construction, read state changes only through this call.
     */
    public void setNotificationWasRead(boolean notificationWasRead) {
        this.notificationWasRead = notificationWasRead;
    }

}

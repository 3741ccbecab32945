/*
 * Marks a free-form notification that adds no fields; isCustomNotification detects it by this
 * subclass rather than by type.
 */
package com.telraren.eitvplay.notification.firebase;

public class CustomNotificationMessage extends NotificationMessage {

    public CustomNotificationMessage(String notificationId, String type, String body, long sentTime, boolean notificationWasRead) {
        super(notificationId, type, body, sentTime, notificationWasRead);
    }
}

/*
 * Carries a parsed event-start notification: the shared NotificationMessage fields plus the event
 * identifier, read from the event_id key when the type is exactly event.start.
 */
package com.telraren.eitvplay.notification.firebase;

@SuppressWarnings("WeakerAccess")
public class EventNotificationMessage extends NotificationMessage {

    private String eventId;

    public EventNotificationMessage(String notificationId, String eventId, String type, String body, long sentTime, boolean notificationWasRead) {
        super(notificationId, type, body, sentTime, notificationWasRead);
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}

/*
 * Holds no state or behavior; its only member is an empty constructor.
 */
package com.telraren.eitvplay.notification.firebase;

public final class  NotificationChannelHelper {

    public NotificationChannelHelper() {
    }
}

/*
 * Wraps the platform NotificationChannel constructor in one static call that passes the id,
 * display name and importance through unchanged.
 */
package com.telraren.eitvplay.notification.firebase;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}

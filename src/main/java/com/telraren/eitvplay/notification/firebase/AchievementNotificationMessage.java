/*
 * Carries a parsed achievement notification: the shared NotificationMessage fields plus the
 * achievement identifier, which both parsers read from the achievement_id key.
 */
package com.telraren.eitvplay.notification.firebase;

@SuppressWarnings("WeakerAccess")
public class AchievementNotificationMessage extends NotificationMessage {

    private String achievementId;

    public AchievementNotificationMessage(String notificationId, String type, String body, String achievementId, long sentTime, boolean notificationWasRead) {
        super(notificationId, type, body, sentTime, notificationWasRead);
        this.achievementId = achievementId;
    }

    public String getAchievementId() {
        return achievementId;
    }
}

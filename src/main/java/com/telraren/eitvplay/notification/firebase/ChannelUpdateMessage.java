/*
 * Carries a parsed channel notification: the shared NotificationMessage fields plus channel and
 * media identifiers and a sub-type cut out of the type string.
 */
package com.telraren.eitvplay.notification.firebase;

@SuppressWarnings("WeakerAccess")
public class ChannelUpdateMessage extends NotificationMessage {
    /**
     * The second dot-separated token of the type, so "channel.abc" gives "abc"; the full type
     * stays in the base class.
     */
    private String subType;
    private String channelId;
    private String mediaId;

    public ChannelUpdateMessage(String notificationId, String channelId, String mediaId, String type, String subType, String body, long sentTime, boolean notificationWasRead) {
        super(notificationId, type, body, sentTime, notificationWasRead);
        this.channelId = channelId;
        this.mediaId = mediaId;
        this.subType = subType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getSubType() {
        return subType;
    }
}

/*
 * A mutable record with one plain getter and setter per field, and nothing checked or defaulted:
 * strings start null, numbers start 0, and isRead starts false. Every field is a String or a
 * primitive, which keeps the whole object Serializable.
 */
package com.app.selmeren.model;

import java.io.Serializable;

/**
 * One entry of the notifications list, kept in the local notification table. notificationType
 * names the push that produced it, and notificationData holds that push's data as JSON text. It
 * travels whole in an Intent extra.
 */
public class NotificationItem implements Serializable {
    /**
     * Because this is a primitive long, an item that has not yet been stored reads 0 instead of
     * null.
     */
    long notificationId;
    String notificationType;
    String notificationPic;
    String notificationMessage;
    String notificationTitle;
    /**
     * Epoch milliseconds.
     */
    long notificationTime;
    /**
     * This is raw JSON text; readers must parse it themselves, using the shape that
     * notificationType implies.
     */
    String notificationData;
    /**
     * Starts false, so a newly built item counts as unread until setRead(true) is called.
     */
    boolean isRead;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationPic() {
        return notificationPic;
    }

    public void setNotificationPic(String notificationPic) {
        this.notificationPic = notificationPic;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(String notificationData) {
        this.notificationData = notificationData;
    }

    /**
     * The accessors follow the bean form for a boolean property, isRead() and setRead(), while the
     * field keeps the is prefix.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}

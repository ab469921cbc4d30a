/*
 * Serializable model of a status string plus one Data record for a chat message. Data holds the
 * sender and recipient ids, the text, the sender's name and picture, the creation time, a token
 * and several read, delivered and delete markers. Data is a non-static inner class, so code that
 * creates one outside BroadcastResponse must use the outer.new Data() form.
 */
package com.app.selmeren.model;

import java.io.Serializable;

public class BroadcastResponse implements Serializable {

    /**
     * The status is kept as the raw String, with no parsing.
     */
    private String status;


    /**
     * Package-private, so code in the same package can read it directly as well as through
     * getData().
     */
    Data data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Inner, non-static class: each instance holds a reference to the BroadcastResponse that
     * created it.
     */
    public class Data {
        /**
         * The delete-format and deleted-by fields are Strings, while the user ids below are longs.
         */
        private String deleteFormatFromUserID;
        /**
         * The read, delivered and deleted markers are Strings rather than booleans, so any text
         * value is kept unchanged.
         */
        private String isRead;
        private String isDelivered;
        private String isDeleted;
        private String chatText;
        private String deleteFormatToUserID;
        private String deletedFromUserID;
        private String deletedToUserID;
        /**
         * The time, ids and token are longs and stay 0 when not set.
         */
        private long chatCreateTime;
        private String name;
        private long toUserID;
        private long chatID;
        private long fromUserID;
        private long token;
        private String pic;

        public String getDeletedFromUserID() {
            return deletedFromUserID;
        }

        public void setDeletedFromUserID(String deletedFromUserID) {
            this.deletedFromUserID = deletedFromUserID;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getChatText() {
            return chatText;
        }

        public void setChatText(String chatText) {
            this.chatText = chatText;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getDeleteFormatFromUserID() {
            return deleteFormatFromUserID;
        }

        public void setDeleteFormatFromUserID(String deleteFormatFromUserID) {
            this.deleteFormatFromUserID = deleteFormatFromUserID;
        }

        public String getIsDelivered() {
            return isDelivered;
        }

        public void setIsDelivered(String isDelivered) {
            this.isDelivered = isDelivered;
        }

        public String getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(String isDeleted) {
            this.isDeleted = isDeleted;
        }

        public String getDeleteFormatToUserID() {
            return deleteFormatToUserID;
        }

        public void setDeleteFormatToUserID(String deleteFormatToUserID) {
            this.deleteFormatToUserID = deleteFormatToUserID;
        }

        public String getDeletedToUserID() {
            return deletedToUserID;
        }

        public void setDeletedToUserID(String deletedToUserID) {
            this.deletedToUserID = deletedToUserID;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getFromUserID() {
            return fromUserID;
        }

        public void setFromUserID(long fromUserID) {
            this.fromUserID = fromUserID;
        }

        public long getToUserID() {
            return toUserID;
        }

        public void setToUserID(long toUserID) {
            this.toUserID = toUserID;
        }

        public long getChatID() {
            return chatID;
        }

        public void setChatID(long chatID) {
            this.chatID = chatID;
        }

        public long getChatCreateTime() {
            return chatCreateTime;
        }

        public void setChatCreateTime(long chatCreateTime) {
            this.chatCreateTime = chatCreateTime;
        }

        public long getToken() {
            return token;
        }

        public void setToken(long token) {
            this.token = token;
        }
    }
}

/*
 * JSON object that pairs a sender id and a broadcast id with recipient ids, bound to the keys
 * fromUserID, broadcastID and toUserIDs.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

public class CreateBroadcastRequest {
    @SerializedName("fromUserID")
    long fromUserID;
    @SerializedName("broadcastID")
    long broadcastId;
    /**
     * Recipient ids are strings here, while the sender and broadcast ids are long.
     */
    @SerializedName("toUserIDs")
    String[] toUserIDs;

    public long getFromUserID() {
        return fromUserID;
    }

    public void setFromUserID(long fromUserID) {
        this.fromUserID = fromUserID;
    }

    public long getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(long broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String[] getToUserIDs() {
        return toUserIDs;
    }

    public void setToUserIDs(String[] toUserIDs) {
        this.toUserIDs = toUserIDs;
    }
}

/*
 * Serializable Gson model for a message sent to a broadcast list. It uses the same JSON keys as
 * BroadcastChatListItems for sender, time, text, broadcast id and token, and adds
 * "broadcastChatID" and "broadcastChatStatus". Its types differ: "toUserID" and "chatText" are
 * held here as plain Strings instead of a long and a ChatData object.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no constructor declared, Java supplies the default no-arg one, and every field starts at 0,
 * null or false.
 */
public class BroadcastCreateGroup implements Serializable {

    @SerializedName("fromUserID")
    private long chatFromId;

    @SerializedName("name")
    private String chatFromName;

    @SerializedName("chatCreateTime")
    private long chatCreateTime;

    /**
     * Held as a String, so Gson keeps whatever string value arrives under "toUserID" without
     * converting it to a number.
     */
    @SerializedName("toUserID")
    private String chatToId;

    @SerializedName("chatText")
    private String chatData;

    @SerializedName("broadcastID")
    private long broadcastID;

    /**
     * The token is a long, as in BroadcastChatListItems.
     */
    @SerializedName("token")
    private long token;

    @SerializedName("broadcastChatID")
    private long broadcastChatID;

    /**
     * Read from "broadcastChatStatus", a different key from the "chatStatus" that
     * BroadcastChatListItems reads.
     */
    @SerializedName("broadcastChatStatus")
    private int broadcastChatStatus;

    public long getBroadcastChatID() {
        return broadcastChatID;
    }

    public void setBroadcastChatID(long broadcastChatID) {
        this.broadcastChatID = broadcastChatID;
    }

    public int getBroadcastChatStatus() {
        return broadcastChatStatus;
    }

    public void setBroadcastChatStatus(int broadcastChatStatus) {
        this.broadcastChatStatus = broadcastChatStatus;
    }

    public long getChatFromId() {
        return chatFromId;
    }

    public void setChatFromId(long chatFromId) {
        this.chatFromId = chatFromId;
    }

    public String getChatFromName() {
        return chatFromName;
    }

    public void setChatFromName(String chatFromName) {
        this.chatFromName = chatFromName;
    }

    public long getChatCreateTime() {
        return chatCreateTime;
    }

    public void setChatCreateTime(long chatCreateTime) {
        this.chatCreateTime = chatCreateTime;
    }

    public String getChatToId() {
        return chatToId;
    }

    public void setChatToId(String chatToId) {
        this.chatToId = chatToId;
    }

    public String getChatData() {
        return chatData;
    }

    public void setChatData(String chatData) {
        this.chatData = chatData;
    }

    public long getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(long broadcastID) {
        this.broadcastID = broadcastID;
    }

    public long getToken() {
        return token;
    }

    public void setToken(long token) {
        this.token = token;
    }


}

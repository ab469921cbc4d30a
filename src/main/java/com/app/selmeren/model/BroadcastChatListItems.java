/*
 * Serializable model of one message in a broadcast list, mapped to server JSON by Gson through
 * @SerializedName. Several Java names differ from their JSON keys: "pic" and "name" fill
 * chatFromPic and chatFromName, "chatText" is read as a ChatData object, and "fromUser" as a
 * nested selmeren.models.User.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BroadcastChatListItems implements Serializable {

    /**
     * No-arg constructor that leaves every field at its default; Gson uses it when it builds
     * instances from JSON.
     */
    public BroadcastChatListItems() {
    }

    /**
     * Sets every field except chatMyGroupId, which stays 0 until its setter runs or JSON fills it.
     */
    public BroadcastChatListItems(long broadcastChatId, long chatFromId, long broadcastID, String chatFromName,
                                  String chatFromPic, long chatToId, long broadcastChatToken, long chatCreateTime,
                                  ChatData chatData, int chatStatus, selmeren.models.User chatFromUser, boolean chatSelectedStatus) {
        this.broadcastChatId = broadcastChatId;
        this.chatFromId = chatFromId;
        this.broadcastID = broadcastID;
        this.chatFromName = chatFromName;
        this.chatFromPic = chatFromPic;

        this.chatToId = chatToId;
        this.broadcastChatToken = broadcastChatToken;
        this.chatCreateTime = chatCreateTime;
        this.chatData = chatData;
        this.chatStatus = chatStatus;
        this.chatFromUser = chatFromUser;
        this.chatSelectedStatus = chatSelectedStatus;
    }

    @SerializedName("fromUser")
    private selmeren.models.User chatFromUser;

    @SerializedName("chatCreateTime")
    private long chatCreateTime;

    /**
     * The key "chatText" maps to a ChatData object here, so Gson expects a JSON object under it,
     * whereas BroadcastCreateGroup maps the same key to a String.
     */
    @SerializedName("chatText")
    private ChatData chatData;

    /**
     * "toUserID" is a long here but a String in BroadcastCreateGroup.
     */
    @SerializedName("toUserID")
    private long chatToId;

    @SerializedName("fromUserID")
    private long chatFromId;

    @SerializedName("pic")
    private String chatFromPic;

    @SerializedName("name")
    private String chatFromName;

    @SerializedName("broadcastChatID")
    private long broadcastChatId;

    @SerializedName("token")
    private long broadcastChatToken;


    @SerializedName("chatMyGroupId")
    private long chatMyGroupId;

    @SerializedName("broadcastID")
    private long broadcastID;

    /**
     * An int status code whose values are not defined in this class.
     */
    @SerializedName("chatStatus")
    private int chatStatus;

    private boolean chatSelectedStatus;

    public long getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(long broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getChatFromPic() {
        return chatFromPic;
    }

    public void setChatFromPic(String chatFromPic) {
        this.chatFromPic = chatFromPic;
    }

    public String getChatFromName() {
        return chatFromName;
    }

    public void setChatFromName(String chatFromName) {
        this.chatFromName = chatFromName;
    }

    public long getChatMyGroupId() {
        return chatMyGroupId;
    }

    public void setChatMyGroupId(long chatMyGroupId) {
        this.chatMyGroupId = chatMyGroupId;
    }

    public selmeren.models.User getChatFromUser() {
        return chatFromUser;
    }

    public void setChatFromUser(selmeren.models.User chatFromUser) {
        this.chatFromUser = chatFromUser;
    }

    public long getBroadcastChatId() {
        return broadcastChatId;
    }

    public void setBroadcastChatId(long broadcastChatId) {
        this.broadcastChatId = broadcastChatId;
    }

    public long getChatFromId() {
        return chatFromId;
    }

    public void setChatFromId(long chatFromId) {
        this.chatFromId = chatFromId;
    }

    public long getChatToId() {
        return chatToId;
    }

    public void setChatToId(long chatToId) {
        this.chatToId = chatToId;
    }

    public long getBroadcastChatToken() {
        return broadcastChatToken;
    }

    public void setBroadcastChatToken(long broadcastChatToken) {
        this.broadcastChatToken = broadcastChatToken;
    }

    public long getChatCreateTime() {
        return chatCreateTime;
    }

    public void setChatCreateTime(long chatCreateTime) {
        this.chatCreateTime = chatCreateTime;
    }

    public ChatData getChatData() {
        return chatData;
    }

    public void setChatData(ChatData chatData) {
        this.chatData = chatData;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public boolean isChatSelectedStatus() {
        return chatSelectedStatus;
    }

    public void setChatSelectedStatus(boolean chatSelectedStatus) {
        this.chatSelectedStatus = chatSelectedStatus;
    }

}

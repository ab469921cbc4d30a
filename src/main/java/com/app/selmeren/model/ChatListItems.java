/*
 * Represents one chat message as stored or exchanged in JSON: sender and recipient ids, token,
 * creation time, status, group id and flags, with the payload in a ChatData. fromJson and toJson
 * convert it through the Gson from GsonUtils.getInstance(), which also handles the nested ChatData
 * and sender User. Reply data and the selection flag carry no SerializedName, so Gson writes them
 * under their field names. Getters and setters give plain access to every field.
 */
package com.app.selmeren.model;

import com.app.selmeren.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatListItems implements Serializable {

    @SerializedName("chatID")
    private long chatId;
    @SerializedName("fromUserID")
    private long chatFromId;
    @SerializedName("name")
    private String chatFromName;
    /**
     * Read from the JSON key isBroadcast. The 14-argument constructor does not set it, so it stays
     * false unless a setter or JSON supplies it.
     */
    @SerializedName("isBroadcast")
    private boolean isBroadcast;


    public boolean isBroadcast() {
        return isBroadcast;
    }

    /**
     * Follows the bean naming for a boolean property named broadcast, hence setBroadcast rather
     * than setIsBroadcast.
     */
    public void setBroadcast(boolean broadcast) {
        isBroadcast = broadcast;
    }

    @SerializedName("pic")
    private String chatFromPic;

    private String dataInReplyOf;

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

    public boolean isChatUnread() {
        return isChatUnread;
    }

    public void setChatUnread(boolean chatUnread) {
        isChatUnread = chatUnread;
    }

    @SerializedName("toUserID")
    private long chatToId;
    @SerializedName("token")
    private long chatToken;
    @SerializedName("chatCreateTime")
    private long chatCreateTime;
    /**
     * The whole ChatData payload is bound to the key chatText.
     */
    @SerializedName("chatText")
    private ChatData chatData;
    @SerializedName("chatStatus")
    private int chatStatus;
    /**
     * Sender uses the User type from package selmeren.models, not com.app.selmeren.model.
     */
    @SerializedName("fromUser")
    private selmeren.models.User chatFromUser;
    @SerializedName("chatMyGroupId")
    private long chatMyGroupId;
    @SerializedName("isChatUnread")
    private boolean isChatUnread;
    /**
     * Without an annotation, Gson's default maps this field to chatSelectedStatus.
     */
    private boolean chatSelectedStatus;
    private long idInReplyOf;

    public String getDataInReplyOf() {
        return dataInReplyOf;
    }

    public void setDataInReplyOf(String dataInReplyOf) {
        this.dataInReplyOf = dataInReplyOf;
    }

    public long getIdInReplyOf() {
        return idInReplyOf;
    }

    public void setIdInReplyOf(long idInReplyOf) {
        this.idInReplyOf = idInReplyOf;
    }

    /**
     * No-argument constructor for Gson and fromJson; every field keeps its Java default (0, null
     * or false) until set.
     */
    public ChatListItems() {

    }

    /**
     * Fills every field except isBroadcast and chatSelectedStatus, which stay false. Seven
     * parameters share the type long, so passing them in the wrong order still compiles. The
     * fromPic argument lands in chatFromPic.
     */
    public ChatListItems(long chatId, long chatFromId, String chatFromName, long chatToId, long chatToken, long chatCreateTime, ChatData chatData, int chatStatus, selmeren.models.User chatFromUser, long chatMyGroupId, boolean isChatUnread, String fromPic, long idInReplyOf, String dataInReplyOf) {
        this.chatId = chatId;
        this.chatFromId = chatFromId;
        this.chatFromName = chatFromName;
        this.chatToId = chatToId;
        this.chatToken = chatToken;
        this.chatCreateTime = chatCreateTime;
        this.chatData = chatData;
        this.chatStatus = chatStatus;
        this.chatFromUser = chatFromUser;
        this.chatMyGroupId = chatMyGroupId;
        this.isChatUnread = isChatUnread;
        this.chatFromPic = fromPic;
        this.idInReplyOf = idInReplyOf;
        this.dataInReplyOf = dataInReplyOf;
    }

    public selmeren.models.User getChatFromUser() {
        return chatFromUser;
    }

    public void setChatFromUser(selmeren.models.User chatFromUser) {
        this.chatFromUser = chatFromUser;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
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

    public long getChatToken() {
        return chatToken;
    }

    public void setChatToken(long chatToken) {
        this.chatToken = chatToken;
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

    public long getChatMyGroupId() {
        return chatMyGroupId;
    }

    public void setChatMyGroupId(long chatMyGroupId) {
        this.chatMyGroupId = chatMyGroupId;
    }


    public boolean isChatSelectedStatus() {
        return chatSelectedStatus;
    }

    public void setChatSelectedStatus(boolean chatSelectedStatus) {
        this.chatSelectedStatus = chatSelectedStatus;
    }

    /**
     * Parses one message with the Gson from GsonUtils.getInstance(); the nested chatText object
     * goes through ChatData's own field mapping.
     */
    public static ChatListItems fromJson(String string) {
        return GsonUtils.getInstance()
                .fromJson(string, ChatListItems.class);
    }

    /**
     * Inverse of fromJson using the same Gson, so fields without SerializedName come out under
     * their Java names.
     */
    public static String toJson(ChatListItems chatListItems) {
        return GsonUtils.getInstance()
                .toJson(chatListItems);
    }
}

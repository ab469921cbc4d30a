/*
 * Holds a group chat id, a user id and a deleteAll flag with plain accessors; the boolean getter
 * is named getDeleteAll rather than isDeleteAll.
 */
package com.app.selmeren.model;

public class GroupChatDetails {
    long groupChatID;
    long userID;
    boolean deleteAll;

    public long getGroupChatID() {
        return groupChatID;
    }

    public void setGroupChatID(long groupChatID) {
        this.groupChatID = groupChatID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public boolean getDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }
}

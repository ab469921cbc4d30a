/*
 * Describes an edit to one broadcast list: its long id, plus int arrays of user ids to add and to
 * remove. Either array is null until set, and the fields being declared after their accessors
 * makes no difference in Java.
 */
package com.app.selmeren.model;

public class BroadcastEditListModel {

    private int[] addUser;

    public long getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(long broadcastID) {
        this.broadcastID = broadcastID;
    }

    private long broadcastID;

    public int[] getAddUser() {
        return addUser;
    }

    public void setAddUser(int[] addUser) {
        this.addUser = addUser;
    }

    public int[] getRemoveUser() {
        return removeUser;
    }

    public void setRemoveUser(int[] removeUser) {
        this.removeUser = removeUser;
    }

    private int[] removeUser;
}

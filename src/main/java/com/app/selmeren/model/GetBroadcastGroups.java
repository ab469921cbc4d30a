/*
 * Holds one broadcast list record: an int id, a group name, a recipient id string and a flag for a
 * user-edited name, each with a getter and setter.
 */
package com.app.selmeren.model;

public class GetBroadcastGroups {
    private int boradcastListId;
    private String broadcast_group_name;
    private String broadcast_to_id;

    public boolean isUserEditedName() {
        return isUserEditedName;
    }

    public void setUserEditedName(boolean userEditedName) {
        isUserEditedName = userEditedName;
    }

    /**
     * Declared below its accessors; it defaults to false until setUserEditedName is called.
     */
    private boolean isUserEditedName;

    public int getBoradcastListId() {
        return boradcastListId;
    }

    public void setBoradcastListId(int boradcastListId) {
        this.boradcastListId = boradcastListId;
    }

    /**
     * The getters and setters keep the underscore field names, as in getBroadcast_group_name.
     */
    public String getBroadcast_group_name() {
        return broadcast_group_name;
    }

    public void setBroadcast_group_name(String broadcast_group_name) {
        this.broadcast_group_name = broadcast_group_name;
    }

    public String getBroadcast_to_id() {
        return broadcast_to_id;
    }

    public void setBroadcast_to_id(String broadcast_to_id) {
        this.broadcast_to_id = broadcast_to_id;
    }
}

/*
 * Serializable record of one block entry: two user ids, the name and picture shown for it, its own
 * id, and whether it is currently blocked.
 */
package com.app.selmeren.model;

import java.io.Serializable;

/**
 * Blocked User List Model Class
 */

public class BlockedUsersList implements Serializable {

    /**
     * These fields are package-private, so code in the same package can read and write them
     * without the accessors.
     */
    String blockUserPic, blockUserName;
    /**
     * The ids are longs and stay 0 until set.
     */
    long blockedToUserID, blockedFromUserID, blockedID;
    boolean isBlocked;


    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public long getBlockedToUserID() {
        return blockedToUserID;
    }

    public void setBlockedToUserID(long blockedToUserID) {
        this.blockedToUserID = blockedToUserID;
    }

    public String getBlockUserName() {
        return blockUserName;
    }

    public void setBlockUserName(String blockUserName) {
        this.blockUserName = blockUserName;
    }

    public long getBlockedFromUserID() {
        return blockedFromUserID;
    }

    public void setBlockedFromUserID(long blockedFromUserID) {
        this.blockedFromUserID = blockedFromUserID;
    }

    public String getBlockUserPic() {
        return blockUserPic;
    }

    public void setBlockUserPic(String blockUserPic) {
        this.blockUserPic = blockUserPic;
    }

    public long getBlockedID() {
        return blockedID;
    }

    public void setBlockedID(long blockedID) {
        this.blockedID = blockedID;
    }
}

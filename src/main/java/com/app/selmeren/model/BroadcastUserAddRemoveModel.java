package com.app.selmeren.model;

/**
 * One user's latest selection change while editing a broadcast list: added or removed.
 */
public class BroadcastUserAddRemoveModel {
    private long userId;
    private boolean isAdded;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }
}

/*
 * Holds a group ID and an approval flag; the accessors use groupId and approved, while the fields
 * are named groupID and approval.
 */
package com.app.selmeren.model;

public class SubscriberStatus {

    long groupID;
    boolean approval;

    public long getGroupId() {
        return groupID;
    }

    public void setGroupId(long groupId) {
        this.groupID = groupId;
    }

    public boolean isApproved() {
        return approval;
    }

    public void setApproved(boolean approved) {
        this.approval = approved;
    }
}

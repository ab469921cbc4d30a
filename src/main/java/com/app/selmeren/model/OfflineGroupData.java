package com.app.selmeren.model;

/**
 * A group's details response as stored for offline use: the group id, its unique name (null when
 * it has none) and the whole response JSON as text.
 */
public class OfflineGroupData {
    private long groupId;
    private String groupUniqueName;
    private String details;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupUniqueName() {
        return groupUniqueName;
    }

    public void setGroupUniqueName(String groupUniqueName) {
        this.groupUniqueName = groupUniqueName;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}

/*
 * Pairs a group ID with a text string; both are package-access fields with plain accessors and no
 * checks.
 */
package com.app.selmeren.model;

public class TempText {

    long groupId;
    String tempText;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getTempText() {
        return tempText;
    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }
}

/*
 * Plain holder for one row of an attendance summary list: setters fill the name, picture, group
 * and both shares, and getters hand them to the row.
 */
package com.app.selmeren.attendance;

/**
 * One member's attendance summary for a group: the present and absent percentages as text.
 */
public class percentageList {
    String name;
    String pic;
    String groupName;
    /**
     * percent is the present share and absent the absent share, both kept as text exactly as set,
     * so any rounding or "%" sign comes from the caller.
     */
    String percent;
    String absent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getAbsent() {
        return absent;
    }

    public void setAbsent(String absent) {
        this.absent = absent;
    }
}

package com.app.selmeren.attendance;

/**
 * One member's attendance record on one date, present or absent (attendanceStatus true means
 * present). The present and absent lists both hold these; isSelected is the row's tick on
 * screen.
 */
public class absentList {
    String date;
    String groupName;
    String name;
    String pic;
    int groupID;
    int userID;
    int attendanceID;
    boolean attendanceStatus;
    boolean isSelected;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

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

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setAttendanceID(int attendanceID) {
        this.attendanceID = attendanceID;
    }

    public void setAttendanceStatus(boolean attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

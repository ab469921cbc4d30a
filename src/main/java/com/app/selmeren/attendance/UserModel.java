package com.app.selmeren.attendance;

import java.util.List;

/**
 * A group's members for taking attendance, read with Gson from the whole response; its "data"
 * entries are the members.
 */
public class UserModel {
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One member. isSelected marks the member present; attendanceID and date are set when an
     * earlier record of the same day is being edited.
     */
    public static class Data {
        long userID;
        String name;
        String pic;
        boolean isSelected;
        int attendanceID;
        String date;

        public long getUserID() {
            return userID;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setAttendanceID(int attendanceID) {
            this.attendanceID = attendanceID;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}

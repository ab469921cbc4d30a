package com.app.selmeren.activities.FACE_RECOGNITION;

/**
 * Members of an album. Each entry of the response's "data" array is read with Gson into a Data.
 */
public class ModelAlbumMembers {

    /**
     * One album member. userType is 1 for an admin, 2 for an editor and 3 for a subscriber. The
     * showTitleFor flags mark the first member of each kind in the sorted list, which carries the
     * section title.
     */
    public static class Data {

        long userID;
        String name;
        String pic;
        int userType;
        boolean showTitleForAdmin;
        boolean showTitleForEditor;
        boolean showTitleForSubscriber;

        public long getUserID() {
            return userID;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public boolean isShowTitleForAdmin() {
            return showTitleForAdmin;
        }

        public void setShowTitleForAdmin(boolean showTitleForAdmin) {
            this.showTitleForAdmin = showTitleForAdmin;
        }

        public boolean isShowTitleForEditor() {
            return showTitleForEditor;
        }

        public void setShowTitleForEditor(boolean showTitleForEditor) {
            this.showTitleForEditor = showTitleForEditor;
        }

        public boolean isShowTitleForSubscriber() {
            return showTitleForSubscriber;
        }

        public void setShowTitleForSubscriber(boolean showTitleForSubscriber) {
            this.showTitleForSubscriber = showTitleForSubscriber;
        }
    }
}

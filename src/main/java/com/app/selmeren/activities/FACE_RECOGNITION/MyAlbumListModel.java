/*
 * Holds the parsed reply of an album-list request: a status string and a list of album entries,
 * each a nested Data holding plain values with a getter and setter per field. Nothing here checks
 * or converts values, so a caller sees exactly what was assigned, and any field never assigned
 * keeps the Java default (null for String, Boolean and the list, 0 for long).
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import java.util.List;

public class MyAlbumListModel {


    /**
     * Whatever status text was assigned; this class never reads or checks it.
     */
    private String status;
    /**
     * Stays null until setData is called, so callers should check for null before iterating
     * instead of expecting an empty list.
     */
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One album record; the class is static, so it can be created without an outer
     * MyAlbumListModel.
     */
    public static class Data {

        String albumName;
        String description;
        String albumID;
        String albumPic;
        /**
         * Long fields that were never assigned read as 0, so 0 cannot be told apart from a missing
         * value.
         */
        long albumUserID;
        long userID;
        String parentAlbumName;
        long createTime;
        long lastUpdatedTime;
        long userType;
        long modifiedByUserID;
        long albumCreatorUserID;
        long modifiedByAdmin;
        /**
         * The flags use the Boolean wrapper rather than boolean, so an unset flag is null;
         * unboxing it in a condition such as if (data.getHidden()) throws NullPointerException.
         */
        Boolean isAlbumDeleted;
        Boolean isHidden;
        Boolean isDeleted;
        Boolean isPublic;
        Boolean isApproved;
        /**
         * Stored as given; it is not checked against any list of photos.
         */
        long albumPhotosCount;

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public String getAlbumID() {
            return albumID;
        }

        public void setAlbumID(String albumID) {
            this.albumID = albumID;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAlbumPic() {
            return albumPic;
        }

        public void setAlbumPic(String albumPic) {
            this.albumPic = albumPic;
        }

        public String getParentAlbumName() {
            return parentAlbumName;
        }

        public void setParentAlbumName(String parentAlbumName) {
            this.parentAlbumName = parentAlbumName;
        }

        public long getAlbumUserID() {
            return albumUserID;
        }

        public void setAlbumUserID(long albumUserID) {
            this.albumUserID = albumUserID;
        }

        public long getUserID() {
            return userID;
        }

        public void setUserID(long userID) {
            this.userID = userID;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getLastUpdatedTime() {
            return lastUpdatedTime;
        }

        public void setLastUpdatedTime(long lastUpdatedTime) {
            this.lastUpdatedTime = lastUpdatedTime;
        }

        public long getUserType() {
            return userType;
        }

        public long getModifiedByAdmin() {
            return modifiedByAdmin;
        }

        public void setModifiedByAdmin(long modifiedByAdmin) {
            this.modifiedByAdmin = modifiedByAdmin;
        }

        public long getAlbumCreatorUserID() {
            return albumCreatorUserID;
        }

        public void setAlbumCreatorUserID(long albumCreatorUserID) {
            this.albumCreatorUserID = albumCreatorUserID;
        }

        public void setUserType(long userType) {
            this.userType = userType;
        }

        public long getModifiedByUserID() {
            return modifiedByUserID;
        }

        public void setModifiedByUserID(long modifiedByUserID) {
            this.modifiedByUserID = modifiedByUserID;
        }

        public long getAlbumPhotosCount() {
            return albumPhotosCount;
        }

        public void setAlbumPhotosCount(long albumPhotosCount) {
            this.albumPhotosCount = albumPhotosCount;
        }

        /**
         * These getters and setters drop the "is" prefix of their field names, so getAlbumDeleted
         * reads isAlbumDeleted and setPublic writes isPublic.
         */
        public Boolean getAlbumDeleted() {
            return isAlbumDeleted;
        }

        public void setAlbumDeleted(Boolean albumDeleted) {
            isAlbumDeleted = albumDeleted;
        }

        public Boolean getHidden() {
            return isHidden;
        }

        public void setHidden(Boolean hidden) {
            isHidden = hidden;
        }

        public Boolean getDeleted() {
            return isDeleted;
        }

        public void setDeleted(Boolean deleted) {
            isDeleted = deleted;
        }

        public Boolean getPublic() {
            return isPublic;
        }

        public void setPublic(Boolean aPublic) {
            isPublic = aPublic;
        }

        public Boolean getApproved() {
            return isApproved;
        }

        public void setApproved(Boolean approved) {
            isApproved = approved;
        }
    }
}

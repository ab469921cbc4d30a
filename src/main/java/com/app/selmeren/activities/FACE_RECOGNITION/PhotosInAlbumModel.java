package com.app.selmeren.activities.FACE_RECOGNITION;

import java.util.List;

/**
 * One page of an album's photos, read with Gson from the whole response: the photos in "data"
 * and the album's "albumDetails".
 */
public class PhotosInAlbumModel {

    private List<Data> data;
    private AlbumDetails albumDetails;

    public List<Data> getData() {
        return data;
    }

    public AlbumDetails getAlbumDetails() {
        return albumDetails;
    }

    /**
     * The part of the album details that this screen reads: whether the user is an approved
     * member of the album.
     */
    public static class AlbumDetails {

        boolean isApproved;

        public boolean isApproved() {
            return isApproved;
        }
    }

    /**
     * One photo. isSelected is its tick while photos are being selected; isPhotoSelectionActive
     * is kept on the first photo of the list and tells whether selection mode is on.
     */
    public static class Data {

        String photoID;
        String name;
        String tag;
        String originalUrl;
        String thumbUrl;
        String subjectID;
        /**
         * Epoch milliseconds.
         */
        long createTime;
        boolean isSelected;
        boolean isPhotoSelectionActive;

        public String getPhotoID() {
            return photoID;
        }

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getSubjectID() {
            return subjectID;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isPhotoSelectionActive() {
            return isPhotoSelectionActive;
        }

        public void setPhotoSelectionActive(boolean photoSelectionActive) {
            isPhotoSelectionActive = photoSelectionActive;
        }
    }
}

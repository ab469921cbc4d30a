package com.app.selmeren.model;

import java.io.Serializable;

public class MultimediaStatus implements Serializable {

    private int multimediaStatus ;

    private UploadingData uploadingData ;

    private DownloadingData downloadingData ;

    /**
     * @return the multimediaStatus
     */
    public int getMultimediaStatus() {
        return multimediaStatus;
    }

    /**
     * @param multimediaStatus the multimediaStatus to set
     */
    public void setMultimediaStatus(int multimediaStatus) {
        this.multimediaStatus = multimediaStatus;
    }

    /**
     * @return the uploadingData
     */
    public UploadingData getUploadingData() {
        return uploadingData;
    }

    /**
     * @param uploadingData the uploadingData to set
     */
    public void setUploadingData(UploadingData uploadingData) {
        this.uploadingData = uploadingData;
    }

    /**
     * @return the downloadingData
     */
    public DownloadingData getDownloadingData() {
        return downloadingData;
    }

    /**
     * @param downloadingData the downloadingData to set
     */
    public void setDownloadingData(DownloadingData downloadingData) {
        this.downloadingData = downloadingData;
    }

    /**
     * Private inner classes, so outside code cannot name or create them. Being non-static,
     * serializing one also serializes the enclosing MultimediaStatus through its hidden outer
     * reference.
     */
    private class DownloadingData implements Serializable{
        /**
         * @return the downloadProgress
         */
        public int getDownloadProgress() {
            return downloadProgress;
        }

        /**
         * @param downloadProgress the downloadProgress to set
         */
        public void setDownloadProgress(int downloadProgress) {
            this.downloadProgress = downloadProgress;
        }

        private int downloadProgress ;


    }

    private class UploadingData implements Serializable{
        /**
         * @return the uploadProgress
         */
        public int getUploadProgress() {
            return uploadProgress;
        }

        /**
         * @param uploadProgress the uploadProgress to set
         */
        public void setUploadProgress(int uploadProgress) {
            this.uploadProgress = uploadProgress;
        }

        private int uploadProgress ;


    }

}

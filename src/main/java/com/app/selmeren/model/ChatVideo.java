/*
 * Carries the part of a chat message that ChatData binds to the key video_sdcard. Its URL is bound
 * to the JSON key chatYTVideo, the same key ChatYTVideo uses for its URL, and a caption sits under
 * videoText. The previous and new path strings are mapped under their field names.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatVideo implements Serializable {


    String previousVideoSdCardPath;
    String newVideoSdCardPath;
    @SerializedName("videoText")
    String videoText;
    @SerializedName("chatYTVideo")
    String videoUrl;

    public String getVideoText() {
        return videoText;
    }

    public void setVideoText(String videoText) {
        this.videoText = videoText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPreviousVideoSdCardPath() {
        return previousVideoSdCardPath;
    }

    public void setPreviousVideoSdCardPath(String previousVideoSdCardPath) {
        this.previousVideoSdCardPath = previousVideoSdCardPath;
    }

    public String getNewVideoSdCardPath() {
        return newVideoSdCardPath;
    }

    public void setNewVideoSdCardPath(String newVideoSdCardPath) {
        this.newVideoSdCardPath = newVideoSdCardPath;
    }
}

/*
 * Holds a video caption under the JSON key ytVideoText and its URL under chatYTVideo; ChatData
 * nests it under the key video. The URL field is declared after its accessors, which does not
 * change how Gson maps it.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatYTVideo implements Serializable {

    @SerializedName("ytVideoText")
    String ytVideoText;

    public String getYtVideoText() {
        return ytVideoText;
    }

    public void setYtVideoText(String ytVideoText) {
        this.ytVideoText = ytVideoText;
    }

    public String getYtVideoUrl() {
        return ytVideoUrl;
    }

    public void setYtVideoUrl(String ytVideoUrl) {
        this.ytVideoUrl = ytVideoUrl;
    }

    @SerializedName("chatYTVideo")
    String ytVideoUrl;
}

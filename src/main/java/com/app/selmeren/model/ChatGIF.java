/*
 * Carries the GIF part of a chat message, with its URL bound to the JSON key chatGIF and two local
 * path strings mapped under their field names; ChatData nests it under the gif key.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatGIF implements Serializable {
    @SerializedName("chatGIF")
    String gifUrl;
    String previousGifPath;
    String newGifPath;

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getPreviousGifPath() {
        return previousGifPath;
    }

    public void setPreviousGifPath(String previousGifPath) {
        this.previousGifPath = previousGifPath;
    }

    public String getNewGifPath() {
        return newGifPath;
    }

    public void setNewGifPath(String newGifPath) {
        this.newGifPath = newGifPath;
    }
}

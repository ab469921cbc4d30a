package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Image attachment of a chat message: the image URL and an optional caption.
 */
public class ChatImage implements Serializable {
    /**
     * Server key "chatImage" fills imageUrl, as "chatGIF" does for a GIF.
     */
    @SerializedName("chatImage")
    String imageUrl;

    @SerializedName("imageText")
    String imageText;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }
}

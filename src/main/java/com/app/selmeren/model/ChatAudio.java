/*
 * Carries the audio part of a chat message: a URL read from and written to JSON under the key
 * chatAudio, plus two local path strings that Gson maps under their own field names. Implementing
 * Serializable lets it travel inside ChatData.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatAudio implements Serializable {
    @SerializedName("chatAudio")
    String audioUrl;
    String previousAudioPath;
    String newAudioPath;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getPreviousAudioPath() {
        return previousAudioPath;
    }

    public void setPreviousAudioPath(String previousAudioPath) {
        this.previousAudioPath = previousAudioPath;
    }

    public String getNewAudioPath() {
        return newAudioPath;
    }

    public void setNewAudioPath(String newAudioPath) {
        this.newAudioPath = newAudioPath;
    }
}

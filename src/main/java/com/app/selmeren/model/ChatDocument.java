/*
 * Carries the document part of a chat message: the URL under the JSON key chatDocument, a size
 * string under filesize, and previous and new local path strings that Gson writes under their own
 * field names. ChatData has its own separate field under the same filesize key.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatDocument implements Serializable {

    @SerializedName("chatDocument")
    String docUrl;

    String previousDocPath;
    String newDocPath;
    @SerializedName("filesize")
    String filesize;

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public String getPreviousDocPath() {
        return previousDocPath;
    }

    public void setPreviousDocPath(String previousDocPath) {
        this.previousDocPath = previousDocPath;
    }

    public String getNewDocPath() {
        return newDocPath;
    }

    public void setNewDocPath(String newDocPath) {
        this.newDocPath = newDocPath;
    }
}

/*
 * A Serializable holder of three strings, each with a getter and setter that store and return the
 * value as given; none of them is checked to be a URL.
 */
package com.app.selmeren.model;

import java.io.Serializable;

/**
 * Link to a form created on the server: its URL, title and image.
 */
public class ChatForm implements Serializable {
    /**
     * These fields are package-private, so code in this package can also reach them without the
     * accessors.
     */
    String formUrl;
    String formTitle;
    String formImgUrl;

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getFormImgUrl() {
        return formImgUrl;
    }

    public void setFormImgUrl(String formImgUrl) {
        this.formImgUrl = formImgUrl;
    }
}

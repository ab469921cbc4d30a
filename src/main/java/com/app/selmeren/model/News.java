package com.app.selmeren.model;

import java.io.Serializable;

/**
 * News item carried in a chat message: title, description, source name and link.
 */
public class News implements Serializable {
    String newsTitle;
    String newsDesc;
    String newsSource;
    String newsLink;

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsDesc() {
        return newsDesc;
    }

    public String getNewsSource() {
        return newsSource;
    }

    public String getNewsLink() {
        return newsLink;
    }
}

package com.app.selmeren.model;

import java.io.Serializable;

/**
 * Shared location: the place name and address as text, and the URL of a static map image of it.
 */
public class ChatLocation implements Serializable {
    String locationText;
    String locationImageUrl;

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getLocationImageUrl() {
        return locationImageUrl;
    }

    public void setLocationImageUrl(String locationImageUrl) {
        this.locationImageUrl = locationImageUrl;
    }
}

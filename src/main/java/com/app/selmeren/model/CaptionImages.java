/*
 * Holds one image's path and caption strings, both changeable after construction through the
 * setters.
 */
package com.app.selmeren.model;

/**
 * Model class for getting image caption and Path
 */

public class CaptionImages {
    String imgCaption;
    String imgPath;

    /**
     * The path comes first and the caption second, the reverse of the field order; both are
     * Strings, so swapped arguments still compile.
     */
    public CaptionImages(String imgPath, String imgCaption) {
        this.imgPath = imgPath;
        this.imgCaption = imgCaption;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgCaption() {
        return imgCaption;
    }

    public void setImgCaption(String imgCaption) {
        this.imgCaption = imgCaption;
    }

}

/*
 * Holds one path string that is public and also reachable through a getter and setter.
 */
package com.app.selmeren.model;

public class CustomGallery {



    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public String sdcardPath;
}

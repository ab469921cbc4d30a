/* Stand-in for com.esafirm.android:image-picker (not served by any registry): one picked image. */
package com.esafirm.imagepicker.model;

/**
 * An image picked from the device, by its file path.
 */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

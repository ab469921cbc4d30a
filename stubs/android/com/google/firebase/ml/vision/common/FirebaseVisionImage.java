/* Stand-in for com.google.firebase:firebase-ml-vision (not served by any registry): the image a
 * detector is given. */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/**
 * An image to run detection on, wrapping a bitmap.
 */
public class FirebaseVisionImage {

    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        return new FirebaseVisionImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

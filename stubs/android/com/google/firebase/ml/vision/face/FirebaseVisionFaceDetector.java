/* Stand-in for com.google.firebase:firebase-ml-vision (not served by any registry). Face detection
 * needs Google's on-device model, which is not rebuilt here: every detection fails through the
 * Task with an exception saying so. It never reports faces it did not find. */
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.List;

/**
 * Finds faces in images (here: reports that it cannot).
 */
public class FirebaseVisionFaceDetector {

    private final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * Fails with IllegalArgumentException for an unusable image, otherwise with a
     * FirebaseException saying face detection is not available.
     */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Tasks.forException(new IllegalArgumentException("The image is empty or recycled."));
        }
        Log.w("FirebaseVisionFace", "No face model here; detection with " + options + " not run");
        return Tasks.forException(new FirebaseException("Face detection is not available on this device."));
    }
}

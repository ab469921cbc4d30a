/* Stand-in for com.google.firebase:firebase-ml-vision (not served by any registry): one detected
 * face. The app only counts them; this stand-in detects none (see FirebaseVisionFaceDetector). */
package com.google.firebase.ml.vision.face;

/**
 * A face found in an image. No member is read by the app.
 */
public class FirebaseVisionFace {

    private FirebaseVisionFace() {
    }
}

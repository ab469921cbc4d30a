/* Stand-in for com.google.firebase:firebase-ml-vision (not served by any registry): the settings of
 * a face detector. */
package com.google.firebase.ml.vision.face;

/**
 * Settings of a face detector, made with the Builder.
 */
public class FirebaseVisionFaceDetectorOptions {

    /**
     * FAST, NO_LANDMARKS and NO_CLASSIFICATIONS are private in this stub, unlike the library,
     * where all six mode constants are public; here these three serve only as the Builder's
     * defaults.
     */
    private static final int FAST = 1;
    public static final int ACCURATE = 2;
    private static final int NO_LANDMARKS = 1;
    public static final int ALL_LANDMARKS = 2;
    private static final int NO_CLASSIFICATIONS = 1;
    public static final int ALL_CLASSIFICATIONS = 2;

    private final int performanceMode;
    private final int landmarkMode;
    private final int classificationMode;
    private final boolean trackingEnabled;

    private FirebaseVisionFaceDetectorOptions(Builder builder) {
        performanceMode = builder.performanceMode;
        landmarkMode = builder.landmarkMode;
        classificationMode = builder.classificationMode;
        trackingEnabled = builder.trackingEnabled;
    }

    @Override
    public String toString() {
        return "performance=" + (performanceMode == ACCURATE ? "accurate" : "fast")
                + ", landmarks=" + (landmarkMode == ALL_LANDMARKS ? "all" : "none")
                + ", classifications=" + (classificationMode == ALL_CLASSIFICATIONS ? "all" : "none")
                + ", tracking=" + trackingEnabled;
    }

    /**
     * Builds options; the defaults are fast mode, no landmarks, no classification, no tracking.
     */
    public static class Builder {
        private int performanceMode = FAST;
        private int landmarkMode = NO_LANDMARKS;
        private int classificationMode = NO_CLASSIFICATIONS;
        private boolean trackingEnabled;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder enableTracking() {
            trackingEnabled = true;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(this);
        }
    }
}

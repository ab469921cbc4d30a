/*
 * Carries an Android version number, a release note and a compulsory-update flag, each bound to a
 * JSON key of the same name through @SerializedName.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateApp implements Serializable {

    @SerializedName("androidVersion")
    int androidVersion;

    @SerializedName("androidReleaseNote")
    String androidReleaseNote;

    /**
     * The JSON key stays isAndroidCompulsory, but the accessors are isAndroidCompulsory() and
     * setAndroidCompulsory, so bean-based tools see a property named androidCompulsory.
     */
    @SerializedName("isAndroidCompulsory")
    boolean isAndroidCompulsory;

    public int getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(int androidVersion) {
        this.androidVersion = androidVersion;
    }

    public boolean isAndroidCompulsory() {
        return isAndroidCompulsory;
    }

    public void setAndroidCompulsory(boolean androidCompulsory) {
        isAndroidCompulsory = androidCompulsory;
    }

    public String getAndroidReleaseNote() {
        return androidReleaseNote;
    }

    public void setAndroidReleaseNote(String androidReleaseNote) {
        this.androidReleaseNote = androidReleaseNote;
    }
}

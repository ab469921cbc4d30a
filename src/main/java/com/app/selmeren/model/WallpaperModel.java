/*
 * Holds a color name and a color string, both set by the only constructor, so there is no
 * no-argument constructor; either value can be replaced later without checks.
 */
package com.app.selmeren.model;

public class WallpaperModel {

    private String strColorName;
    private String strHexColor;

    public WallpaperModel(String strColorName, String strHexColor) {
        this.strColorName = strColorName;
        this.strHexColor = strHexColor;
    }

    public String getStrColorName() {
        return strColorName;
    }

    public void setStrColorName(String strColorName) {
        this.strColorName = strColorName;
    }

    public String getStrHexColor() {
        return strHexColor;
    }

    public void setStrHexColor(String strHexColor) {
        this.strHexColor = strHexColor;
    }
}

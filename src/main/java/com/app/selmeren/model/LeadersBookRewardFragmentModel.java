/*
 * Pairs a name with a points value, both kept as Strings, so the points are neither parsed nor
 * checked as numbers here.
 */
package com.app.selmeren.model;

public class LeadersBookRewardFragmentModel {

    private String strName;
    private String strPoints;

    public LeadersBookRewardFragmentModel(String strName, String strPoints) {
        this.strName = strName;
        this.strPoints = strPoints;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrPoints() {
        return strPoints;
    }

    public void setStrPoints(String strPoints) {
        this.strPoints = strPoints;
    }
}

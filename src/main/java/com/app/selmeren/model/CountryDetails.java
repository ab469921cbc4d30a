package com.app.selmeren.model;

/**
 * One line of the country list: the ISO name code (for example "IN"), the country name and the
 * dialling code without the plus sign.
 */
public class CountryDetails {
    private String countryNameCode;
    private String countryName;
    private int countryStdCode;

    public CountryDetails(String countryNameCode, String countryName, int countryStdCode) {
        this.countryNameCode = countryNameCode;
        this.countryName = countryName;
        this.countryStdCode = countryStdCode;
    }

    public String getCountryNameCode() {
        return countryNameCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getCountryStdCode() {
        return countryStdCode;
    }
}

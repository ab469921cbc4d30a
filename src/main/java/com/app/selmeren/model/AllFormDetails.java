package com.app.selmeren.model;

/**
 * One form in the list of a group's forms, read with Gson. formCreateDate is in epoch
 * milliseconds, 0 when unknown.
 */
public class AllFormDetails {
    private long formID;
    private String name;
    private String image;
    private long formCreateDate;

    public long getFormID() {
        return formID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public long getFormCreateDate() {
        return formCreateDate;
    }
}

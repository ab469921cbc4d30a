/*
 * Holds an email address, a form id, a user id and an integer format, each with a getter and
 * setter.
 */
package com.app.selmeren.model;

public class EmailFormDetails {
    String email;
    long formID;
    long userID;
    int format;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The accessors are named FormId and UserId, while the fields themselves are formID and
     * userID.
     */
    public long getFormId() {
        return formID;
    }

    public void setFormId(long formId) {
        this.formID = formId;
    }

    public long getUserId() {
        return userID;
    }

    public void setUserId(long userId) {
        this.userID = userId;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }
}

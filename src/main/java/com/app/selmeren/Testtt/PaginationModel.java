package com.app.selmeren.Testtt;

/**
 * One public profile of the paged list: name and email.
 */
public class PaginationModel {
    private String strName;
    private String strEmail;

    public PaginationModel(String strName, String strEmail) {
        this.strName = strName;
        this.strEmail = strEmail;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrEmail() {
        return strEmail;
    }
}

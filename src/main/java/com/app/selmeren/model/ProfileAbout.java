/*
 * Holds an id and an about text as Strings plus two boolean flags, all set by the single
 * constructor.
 */
package com.app.selmeren.model;

public class ProfileAbout {
    private String strId;
    private String strAbout;
    private boolean is_already_checked;
    private boolean isFinalChecked; 

    /**
     * There is no no-argument constructor, so every instance must be created with all four values.
     */
    public ProfileAbout(String strId, String strAbout, boolean is_already_checked, boolean isFinalChecked) {
        this.strId = strId;
        this.strAbout = strAbout;
        this.is_already_checked = is_already_checked;
        this.isFinalChecked = isFinalChecked;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrAbout() {
        return strAbout;
    }

    public void setStrAbout(String strAbout) {
        this.strAbout = strAbout;
    }

    /**
     * The accessor names keep the field's underscore form, so bean-style introspection sees a
     * property named is_already_checked.
     */
    public boolean isIs_already_checked() {
        return is_already_checked;
    }

    public void setIs_already_checked(boolean is_already_checked) {
        this.is_already_checked = is_already_checked;
    }
}

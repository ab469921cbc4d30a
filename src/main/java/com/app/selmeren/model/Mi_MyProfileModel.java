package com.app.selmeren.model;

/**
 * One row of the MI profile screen. A row with a title is a section header, one with txtEditName
 * an editable field (txtEditValue its value), and any other a read-only label (text) and value
 * (textValue).
 */
public class Mi_MyProfileModel {
    private String title;
    private String text;
    private String textValue;
    private String txtEditName;
    private String txtEditValue;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public String getTxtEditName() {
        return txtEditName;
    }

    public void setTxtEditName(String txtEditName) {
        this.txtEditName = txtEditName;
    }

    public String getTxtEditValue() {
        return txtEditValue;
    }

    public void setTxtEditValue(String txtEditValue) {
        this.txtEditValue = txtEditValue;
    }
}

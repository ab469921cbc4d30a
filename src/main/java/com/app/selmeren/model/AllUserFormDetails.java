package com.app.selmeren.model;

import java.util.List;

/**
 * One user's response to a form: who filled it (name, picture, id) and the questions with the
 * answers given.
 */
public class AllUserFormDetails {
    private long formID;
    private String userID;
    private String name;
    private String image;
    private List<QuestionFormat> responseJson;

    public void setFormID(long formID) {
        this.formID = formID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<QuestionFormat> getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(List<QuestionFormat> responseJson) {
        this.responseJson = responseJson;
    }
}

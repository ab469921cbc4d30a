/*
 * A mutable holder that is filled through its setters and read back through its getters. No field
 * is checked or given a default, so each one stays null until it is set.
 */
package com.app.selmeren.model;

import java.util.List;

/**
 * A form being created: its details and its questions (jsonForm), from which the create request
 * is built.
 */
public class FormModel {
    private String name;
    private String description;
    private String image;
    /**
     * userID and groupID are Strings here, while other models such as RewardPointsModel hold user
     * ids as long.
     */
    private String userID;
    private String groupID;
    /**
     * It is kept as text, and no format is enforced, so whatever string is set is returned
     * unchanged.
     */
    private String expiryDate;
    private List<QuestionFormat> jsonForm;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public List<QuestionFormat> getJsonForm() {
        return jsonForm;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getJsonForm.
     */
    public void setJsonForm(List<QuestionFormat> jsonForm) {
        this.jsonForm = jsonForm;
    }
}

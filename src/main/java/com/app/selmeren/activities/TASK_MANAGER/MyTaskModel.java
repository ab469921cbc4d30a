/*
 * Holds one task row as plain strings. MyTaskFragment builds it from one JSON entry, and the rest
 * of the code reads it back through the getters. Each field has a setter, and nothing is validated
 * or converted.
 */
package com.app.selmeren.activities.TASK_MANAGER;

public class MyTaskModel {

    private String strTaskStartDate;
    private String strTaskEndDate;
    private String strTaskName;
    private String strTaskDescription;
    private String strTaskId;
    /**
     * Raw "priority" text from the response, not turned into a label here.
     */
    private String strPriority;
    private String strUserPic;
    private String strUserName;
    /**
     * Raw "currentTaskStatus" text; any mapping to a readable label happens in the code that
     * displays it.
     */
    private String strCurrentStatus;
    /**
     * Set by the fragment to "Complete" or "InComplete" for the tab that loaded it; it does not
     * come from the response.
     */
    private String strTaskType;
    /**
     * Raw "profilePhotoVisibility" text from the response.
     */
    private String strProfilePhotoVisisbility;


    /**
     * All eleven parameters are strings, so the compiler cannot catch a swapped argument; callers
     * must keep this order, which puts both dates before the task name.
     */
    public MyTaskModel(String strTaskStartDate, String strTaskEndDate, String strTaskName, String strTaskDescription, String strTaskId,
                       String strPriority, String strUserPic, String strUserName,String strCurrentStatus,String strTaskType,String strProfilePhotoVisisbility) {
        this.strTaskStartDate = strTaskStartDate;
        this.strTaskEndDate = strTaskEndDate;
        this.strTaskName = strTaskName;
        this.strTaskDescription = strTaskDescription;
        this.strTaskId = strTaskId;
        this.strPriority = strPriority;
        this.strUserPic = strUserPic;
        this.strUserName = strUserName;
        this.strCurrentStatus = strCurrentStatus;
        this.strTaskType = strTaskType;
        this.strProfilePhotoVisisbility = strProfilePhotoVisisbility;


    }

    public String getStrTaskStartDate() {
        return strTaskStartDate;
    }

    public void setStrTaskStartDate(String strTaskStartDate) {
        this.strTaskStartDate = strTaskStartDate;
    }

    public String getStrTaskEndDate() {
        return strTaskEndDate;
    }

    public void setStrTaskEndDate(String strTaskEndDate) {
        this.strTaskEndDate = strTaskEndDate;
    }

    public String getStrTaskName() {
        return strTaskName;
    }

    public void setStrTaskName(String strTaskName) {
        this.strTaskName = strTaskName;
    }

    public String getStrTaskDescription() {
        return strTaskDescription;
    }

    public void setStrTaskDescription(String strTaskDescription) {
        this.strTaskDescription = strTaskDescription;
    }

    public String getStrTaskId() {
        return strTaskId;
    }

    public void setStrTaskId(String strTaskId) {
        this.strTaskId = strTaskId;
    }

    public String getStrPriority() {
        return strPriority;
    }

    public void setStrPriority(String strPriority) {
        this.strPriority = strPriority;
    }

    public String getStrUserPic() {
        return strUserPic;
    }

    public void setStrUserPic(String strUserPic) {
        this.strUserPic = strUserPic;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrCurrentStatus() {
        return strCurrentStatus;
    }

    public void setStrCurrentStatus(String strCurrentStatus) {
        this.strCurrentStatus = strCurrentStatus;
    }

    public String getStrTaskType() {
        return strTaskType;
    }

    public void setStrTaskType(String strTaskType) {
        this.strTaskType = strTaskType;
    }

    public String getStrProfilePhotoVisisbility() {
        return strProfilePhotoVisisbility;
    }

    public void setStrProfilePhotoVisisbility(String strProfilePhotoVisisbility) {
        this.strProfilePhotoVisisbility = strProfilePhotoVisisbility;
    }
}

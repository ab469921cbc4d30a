/*
 * Carries one pending task as ten strings taken unchanged from the server's JSON, with no parsing
 * or checks. PendingTaskFragment builds one per element of the "task" array and adds it to the
 * list its adapter shows. The getters read the values back, and the setters let code holding a
 * model change a value in place. Dates, priority, status and photo visibility all stay text, so
 * any meaning or ordering of those values is left to the code that reads them.
 */
package com.app.selmeren.activities.TASK_MANAGER;

public class PendingTaskModel {

    /**
     * Start and end dates are the server's strings as received; comparing or sorting them compares
     * text, not dates.
     */
    private String strPendingTaskStartDate;
    private String strPendingTaskEndDate;
    private String strPendingTaskName;
    private String strPendingTaskDescription;
    private String strPendingTaskId;
    /**
     * Priority and the current status below are kept as raw server codes, not mapped to enums or
     * numbers, so any value the server sends is accepted.
     */
    private String strPendingPriority;
    private String strPendingUserPic;
    private String strPendingUserName;
    private String strPendingCurrentStatus;
    /**
     * Stored exactly as the "profilePhotoVisibility" field arrived, with no check against a set of
     * allowed values.
     */
    private String strPhotoVisibility;

    /**
     * The parameter order is start date, end date, name, description, id, priority, pic, user
     * name, status, photo visibility. Callers must pass values by this position, because all ten
     * are Strings and a swapped pair still compiles.
     */
    public PendingTaskModel(String mstrPendingTaskStartDate, String mstrPendingTaskEndDate, String mstrPendingTaskName,
                            String mstrPendingTaskDescription, String mstrPendingTaskId, String mstrPendingPriority,
                            String mstrPendingUserPic, String mstrPendingUserName, String mstrPendingCurrentStatus, String mstrPhotoVisibility) {

        this.strPendingTaskStartDate = mstrPendingTaskStartDate;
        this.strPendingTaskEndDate = mstrPendingTaskEndDate;
        this.strPendingTaskName = mstrPendingTaskName;
        this.strPendingTaskDescription = mstrPendingTaskDescription;
        this.strPendingTaskId = mstrPendingTaskId;
        this.strPendingPriority = mstrPendingPriority;
        this.strPendingUserPic = mstrPendingUserPic;
        this.strPendingUserName = mstrPendingUserName;
        this.strPendingCurrentStatus = mstrPendingCurrentStatus;
        this.strPhotoVisibility = mstrPhotoVisibility;
    }

    public String getStrPendingTaskStartDate() {
        return strPendingTaskStartDate;
    }

    public void setStrPendingTaskStartDate(String strPendingTaskStartDate) {
        this.strPendingTaskStartDate = strPendingTaskStartDate;
    }

    public String getStrPendingTaskEndDate() {
        return strPendingTaskEndDate;
    }

    public void setStrPendingTaskEndDate(String strPendingTaskEndDate) {
        this.strPendingTaskEndDate = strPendingTaskEndDate;
    }

    public String getStrPendingTaskName() {
        return strPendingTaskName;
    }

    public void setStrPendingTaskName(String strPendingTaskName) {
        this.strPendingTaskName = strPendingTaskName;
    }

    public String getStrPendingTaskDescription() {
        return strPendingTaskDescription;
    }

    public void setStrPendingTaskDescription(String strPendingTaskDescription) {
        this.strPendingTaskDescription = strPendingTaskDescription;
    }

    public String getStrPendingTaskId() {
        return strPendingTaskId;
    }

    public void setStrPendingTaskId(String strPendingTaskId) {
        this.strPendingTaskId = strPendingTaskId;
    }

    public String getStrPendingPriority() {
        return strPendingPriority;
    }

    public void setStrPendingPriority(String strPendingPriority) {
        this.strPendingPriority = strPendingPriority;
    }

    public String getStrPendingUserPic() {
        return strPendingUserPic;
    }

    public void setStrPendingUserPic(String strPendingUserPic) {
        this.strPendingUserPic = strPendingUserPic;
    }

    public String getStrPendingUserName() {
        return strPendingUserName;
    }

    public void setStrPendingUserName(String strPendingUserName) {
        this.strPendingUserName = strPendingUserName;
    }

    public String getStrPendingCurrentStatus() {
        return strPendingCurrentStatus;
    }

    public void setStrPendingCurrentStatus(String strPendingCurrentStatus) {
        this.strPendingCurrentStatus = strPendingCurrentStatus;
    }

    public String getStrPhotoVisibility() {
        return strPhotoVisibility;
    }

    public void setStrPhotoVisibility(String strPhotoVisibility) {
        this.strPhotoVisibility = strPhotoVisibility;
    }
}

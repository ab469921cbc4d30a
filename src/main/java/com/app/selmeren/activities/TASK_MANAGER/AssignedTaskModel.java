/*
 * Holds the values for one assigned task as a plain mutable object. The only constructor fills
 * every field at once. Each field then has a getter and setter that read or overwrite it with no
 * check or conversion. No method derives one field from another, so raw and formatted dates, IDs
 * and status codes stay exactly as the caller passed them.
 */
package com.app.selmeren.activities.TASK_MANAGER;

public class AssignedTaskModel {

    /**
     * Every String field starts as null, but the constructor assigns all of them right after these
     * initialisers run. Null is therefore seen later only if a caller passes it or a setter stores
     * it.
     */
    private String strAssignedTaskStartDate = null;
    private String strAssignedTaskEndDate = null;
    private String strAssignedTaskName = null;
    private String strAssignedTaskDescription = null;
    private String strAssignedTaskId = null;
    private String strAssignedPriority = null;
    private String strAssignedUserPic = null;
    private String strAssignedUserName = null;
    private String strAssignedCurrentStatus = null;
    /**
     * The group and user IDs are primitive longs, so unlike the String fields they can never be
     * null.
     */
    private long strAssignedGroupID;
    private long strAssignedUserId;
    /**
     * Formatted start and end dates are stored apart from the raw dates, so changing one through
     * its setter leaves the other as it was.
     */
    private String strAssignedFormatedStartDate = null;
    /**
     * Its accessors prefix get and set to this field name as it stands, giving
     * getGetStrAssignedFormatedEndDate and setGetStrAssignedFormatedEndDate.
     */
    private String getStrAssignedFormatedEndDate = null;
    private String strAssignedTo = null;
    private String strCreateDate = null;
    private String strPhotoVisibility = null;

    /**
     * All sixteen arguments are positional and fourteen are Strings, so the compiler cannot catch
     * two swapped Strings. For example, passing the end date first stores it as the start date.
     * The two longs are the tenth and eleventh arguments: group ID, then user ID.
     */
    public AssignedTaskModel(String strAssignedTaskStartDate,
                             String strAssignedTaskEndDate, String strAssignedTaskName,
                             String strAssignedTaskDescription, String strAssignedTaskId,
                             String strAssignedPriority, String strAssignedUserPic,
                             String strAssignedUserName, String strAssignedCurrentStatus,
                             long strAssignedGroupID, long strAssignedUserId,
                             String strAssignedFormatedStartDate, String getStrAssignedFormatedEndDate,
                             String strAssignedTo, String strCreateDate,String strPhotoVisibility) {

        // Each argument is stored as given, with no trim or null check, so callers must pass
        // values already in the form readers expect.
        this.strAssignedTaskStartDate = strAssignedTaskStartDate;
        this.strAssignedTaskEndDate = strAssignedTaskEndDate;
        this.strAssignedTaskName = strAssignedTaskName;
        this.strAssignedTaskDescription = strAssignedTaskDescription;
        // The task ID is kept as a String, unlike the long group and user IDs, so any leading
        // zeros or non-digit characters a caller passes are kept.
        this.strAssignedTaskId = strAssignedTaskId;
        this.strAssignedPriority = strAssignedPriority;
        this.strAssignedUserPic = strAssignedUserPic;
        this.strAssignedUserName = strAssignedUserName;
        this.strAssignedCurrentStatus = strAssignedCurrentStatus;
        this.strAssignedGroupID = strAssignedGroupID;
        this.strAssignedUserId = strAssignedUserId;
        this.strAssignedFormatedStartDate = strAssignedFormatedStartDate;
        this.getStrAssignedFormatedEndDate = getStrAssignedFormatedEndDate;
        this.strAssignedTo = strAssignedTo;
        this.strCreateDate = strCreateDate;
        this.strPhotoVisibility = strPhotoVisibility;
    }

    public String getStrAssignedTaskStartDate() {
        return strAssignedTaskStartDate;
    }

    public void setStrAssignedTaskStartDate(String strAssignedTaskStartDate) {
        this.strAssignedTaskStartDate = strAssignedTaskStartDate;
    }

    public String getStrAssignedTaskEndDate() {
        return strAssignedTaskEndDate;
    }

    public void setStrAssignedTaskEndDate(String strAssignedTaskEndDate) {
        this.strAssignedTaskEndDate = strAssignedTaskEndDate;
    }

    public String getStrAssignedTaskName() {
        return strAssignedTaskName;
    }

    public void setStrAssignedTaskName(String strAssignedTaskName) {
        this.strAssignedTaskName = strAssignedTaskName;
    }

    public String getStrAssignedTaskDescription() {
        return strAssignedTaskDescription;
    }

    public void setStrAssignedTaskDescription(String strAssignedTaskDescription) {
        this.strAssignedTaskDescription = strAssignedTaskDescription;
    }

    public String getStrAssignedTaskId() {
        return strAssignedTaskId;
    }

    public void setStrAssignedTaskId(String strAssignedTaskId) {
        this.strAssignedTaskId = strAssignedTaskId;
    }

    public String getStrAssignedPriority() {
        return strAssignedPriority;
    }

    public void setStrAssignedPriority(String strAssignedPriority) {
        this.strAssignedPriority = strAssignedPriority;
    }

    public String getStrAssignedUserPic() {
        return strAssignedUserPic;
    }

    public void setStrAssignedUserPic(String strAssignedUserPic) {
        this.strAssignedUserPic = strAssignedUserPic;
    }

    public String getStrAssignedUserName() {
        return strAssignedUserName;
    }

    public void setStrAssignedUserName(String strAssignedUserName) {
        this.strAssignedUserName = strAssignedUserName;
    }

    public String getStrAssignedCurrentStatus() {
        return strAssignedCurrentStatus;
    }

    public void setStrAssignedCurrentStatus(String strAssignedCurrentStatus) {
        this.strAssignedCurrentStatus = strAssignedCurrentStatus;
    }

    /**
     * Despite the str prefix, this returns the long group ID.
     */
    public long getStrAssignedGroupID() {
        return strAssignedGroupID;
    }

    public void setStrAssignedGroupID(long strAssignedGroupID) {
        this.strAssignedGroupID = strAssignedGroupID;
    }

    public long getStrAssignedUserId() {
        return strAssignedUserId;
    }

    public void setStrAssignedUserId(long strAssignedUserId) {
        this.strAssignedUserId = strAssignedUserId;
    }

    public String getStrAssignedFormatedStartDate() {
        return strAssignedFormatedStartDate;
    }

    public void setStrAssignedFormatedStartDate(String strAssignedFormatedStartDate) {
        this.strAssignedFormatedStartDate = strAssignedFormatedStartDate;
    }

    public String getGetStrAssignedFormatedEndDate() {
        return getStrAssignedFormatedEndDate;
    }

    public void setGetStrAssignedFormatedEndDate(String getStrAssignedFormatedEndDate) {
        this.getStrAssignedFormatedEndDate = getStrAssignedFormatedEndDate;
    }

    public String getStrAssignedTo() {
        return strAssignedTo;
    }

    public void setStrAssignedTo(String strAssignedTo) {
        this.strAssignedTo = strAssignedTo;
    }

    public String getStrCreateDate() {
        return strCreateDate;
    }

    public void setStrCreateDate(String strCreateDate) {
        this.strCreateDate = strCreateDate;
    }

    public String getStrPhotoVisibility() {
        return strPhotoVisibility;
    }

    public void setStrPhotoVisibility(String strPhotoVisibility) {
        this.strPhotoVisibility = strPhotoVisibility;
    }
}

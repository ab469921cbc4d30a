/*
 * Holds one request to join a group as parsed from JSON by Gson, mapping keys such as "groupID",
 * "name" and "pic" onto fields prefixed groupRequest. It shares those three key names and
 * "latestMessageTime" with GroupListItems, so the same payload shape can fill either class. Each
 * accessor reads or writes one field with no validation.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No field has an initialiser, so keys absent from the JSON leave 0 for ids and times, false for
 * the approval status and null for names and pictures.
 */
public class GroupRequest implements Serializable {
    
   @SerializedName("groupRequestId")
   private  long groupRequestId;
   
   @SerializedName("groupID")
   private  long groupRequestGroupId;
   
   @SerializedName("name")
   private  String groupRequestGroupName;
   
   @SerializedName("pic")
   private  String groupRequestGroupPic;
    
   /**
    * A primitive boolean, so a missing key and an explicit false both read as false and cannot be
    * told apart.
    */
   @SerializedName("approvalStatus")
   private  boolean groupRequestApprovalStatus;
	
   /**
    * Left 0 when the key is absent; check the approval status before relying on the approver id or
    * name.
    */
   @SerializedName("approvedById")
   private  long groupRequestApprovedById;
   
   @SerializedName("approvedByName")
   private  String groupRequestApprovedByName;
	
   @SerializedName("latestMessageTime")
   private long groupRequestLatestMessageTime;

    public long getGroupRequestLatestMessageTime() {
        return groupRequestLatestMessageTime;
    }

    public void setGroupRequestLatestMessageTime(long groupRequestLatestMessageTime) {
        this.groupRequestLatestMessageTime = groupRequestLatestMessageTime;
    }

    public boolean isGroupRequestApprovalStatus() {
        return groupRequestApprovalStatus;
    }

    public void setGroupRequestApprovalStatus(boolean groupRequestApprovalStatus) {
        this.groupRequestApprovalStatus = groupRequestApprovalStatus;
    }

    public long getGroupRequestApprovedById() {
        return groupRequestApprovedById;
    }

    public void setGroupRequestApprovedById(long groupRequestApprovedById) {
        this.groupRequestApprovedById = groupRequestApprovedById;
    }

    public String getGroupRequestApprovedByName() {
        return groupRequestApprovedByName;
    }

    public void setGroupRequestApprovedByName(String groupRequestApprovedByName) {
        this.groupRequestApprovedByName = groupRequestApprovedByName;
    }

    public long getGroupRequestId() {
        return groupRequestId;
    }

    public void setGroupRequestId(long groupRequestId) {
        this.groupRequestId = groupRequestId;
    }

    public long getGroupRequestGroupId() {
        return groupRequestGroupId;
    }

    public void setGroupRequestGroupId(long groupRequestGroupId) {
        this.groupRequestGroupId = groupRequestGroupId;
    }

    public String getGroupRequestGroupName() {
        return groupRequestGroupName;
    }

    public void setGroupRequestGroupName(String groupRequestGroupName) {
        this.groupRequestGroupName = groupRequestGroupName;
    }

    public String getGroupRequestGroupPic() {
        return groupRequestGroupPic;
    }

    public void setGroupRequestGroupPic(String groupRequestGroupPic) {
        this.groupRequestGroupPic = groupRequestGroupPic;
    }
	
	

}

/*
 * Holds one group entry as exchanged in JSON. Gson's @SerializedName maps each wire key onto a
 * field, often under a different Java name, so the JSON key and not the field name decides what is
 * read and written. Besides the wire fields, the class carries list display state such as a
 * checked flag, the latest chat and an unread count, which setters fill after parsing. It
 * implements Serializable, so an instance can be passed whole wherever Java serialization is used.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson builds instances through the implicit no-argument constructor, so the field initialisers
 * below run first and any key absent from the JSON keeps its initial value, such as "" for the
 * description or false for password protection.
 */
public class GroupListItems implements Serializable{
	
	@SerializedName("groupID")
	private long groupId;

	/**
	 * The wire key is "name", not "groupName"; renaming the field is harmless, but changing the
	 * annotation stops existing payloads from filling it.
	 */
	@SerializedName("name")
	private String groupName;

	@SerializedName("pic")
	private String groupPic;
	
	@SerializedName("groupCreateTime")
	private String groupCreateTime;
	
	@SerializedName("uniqueName")
	private String groupUniqueName = "";
	
	@SerializedName("description")
	private String groupDesc = "";
	
	@SerializedName("creatorUserID")
	private long groupCreatorId;
	
	@SerializedName("qrCodeURL")
	private String qrCodeURL = "";
	
	@SerializedName("screenShotqrCodeURL")
	private String screenShotqrCodeURL = "";
	
	@SerializedName("myGroupRelation")
	private int myGroupRelation;
	
	@SerializedName("isGroupPasswordProtected")
	private boolean isGroupPasswordProtected = false;
	
	@SerializedName("totalMembers")
	private int groupTotalMembers = 0;

	@SerializedName("activity")
	private int groupActivityCount = 0;
	
	@SerializedName("privateGroup")
	private boolean groupIsPrivate = false;
	
	@SerializedName("approval")
	private boolean groupIsApproved = false;
	
	@SerializedName("latestMessageTime")
	private long latestMessageTime = 0;
	
	private boolean isChecked = false;
	
	private int is_broadcast = 0;

	@SerializedName("broadcastID")
	private long broadcastId;

	@SerializedName("groupUpdateTime")
	private long groupUpdateTime = 0;


	/**
	 * Starts null until setLatestChatForGroup or a "latestChatForGroup" key fills it, so readers
	 * must handle null.
	 */
	private ChatListItems latestChatForGroup = null;

	private long unreadMessagesCountForGroup = 0;

	private int showTypeTitle = 0;

	private int resultDataType = 0;

	/**
	 * The JSON key "adminActivity" lands in a field named isHideAdminEditor, so search for the key
	 * rather than the field when tracing this value.
	 */
	@SerializedName("adminActivity")
	private int isHideAdminEditor = 0;

	/**
	 * Gson reads and writes fields directly, so these accessors take no part in JSON parsing; they
	 * serve only code that uses the object afterwards.
	 */
	public int getShowTypeTitle() {
		return showTypeTitle;
	}

	public void setShowTypeTitle(int showTypeTitle) {
		this.showTypeTitle = showTypeTitle;
	}

	public int getResultDataType() {
		return resultDataType;
	}

	public void setResultDataType(int resultDataType) {
		this.resultDataType = resultDataType;
	}

	public int getIsHideAdminEditor() {
		return isHideAdminEditor;
	}

	public void setIsHideAdminEditor(int isHideAdminEditor) {
		this.isHideAdminEditor = isHideAdminEditor;
	}

	public String getQrCodeURL() {
		return qrCodeURL;
	}

	public void setQrCodeURL(String qrCodeURL) {
		this.qrCodeURL = qrCodeURL;
	}

	public long getUnreadMessagesCountForGroup() {
		return unreadMessagesCountForGroup;
	}

	public void setUnreadMessagesCountForGroup(long unreadMessagesCountForGroup) {
		this.unreadMessagesCountForGroup = unreadMessagesCountForGroup;
	}

	public ChatListItems getLatestChatForGroup() {
		return latestChatForGroup;
	}

	public void setLatestChatForGroup(ChatListItems latestChatForGroup) {
		this.latestChatForGroup = latestChatForGroup;
	}

	public int getIs_broadcast() {
		return is_broadcast;
	}

	public void setIs_broadcast(int is_broadcast) {
		this.is_broadcast = is_broadcast;
	}

	public boolean getChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public long getGroupUpdateTime(){
		return groupUpdateTime;
	}

	public void setGroupUpdateTime(long groupUpdateTime) {
		this.groupUpdateTime = groupUpdateTime;
	}
	
	public long getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(long broadcastId) {
		this.broadcastId = broadcastId;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	
	public long getLatestMessageTime() {
		return latestMessageTime;
	}
	
	public void setLatestMessageTime(long latestMessageTime) {
		this.latestMessageTime = latestMessageTime;
	}
	
	public String getScreenShotqrCodeURL() {
		return screenShotqrCodeURL;
	}

	public void setScreenShotqrCodeURL(String screenShotqrCodeURL) {
		this.screenShotqrCodeURL = screenShotqrCodeURL;
	}

	public int getMyGroupRelation() {
		return myGroupRelation;
	}

	public void setMyGroupRelation(int myGroupRelation) {
		this.myGroupRelation = myGroupRelation;
	}

	public boolean isGroupPasswordProtected() {
		return isGroupPasswordProtected;
	}

	public void setGroupPasswordProtected(boolean isGroupPasswordProtected) {
		this.isGroupPasswordProtected = isGroupPasswordProtected;
	}

	public String getGroupUniqueName() {
		return groupUniqueName;
	}

	public void setGroupUniqueName(String groupUniqueName) {
		this.groupUniqueName = groupUniqueName;
	}

	public long getGroupCreatorId() {
		return groupCreatorId;
	}

	public void setGroupCreatorId(long groupCreatorId) {
		this.groupCreatorId = groupCreatorId;
	}

	public int getGroupTotalMembers() {
		return groupTotalMembers;
	}

	public void setGroupTotalMembers(int groupTotalMembers) {
		this.groupTotalMembers = groupTotalMembers;
	}

	public int getGroupActivityCount() {
		return groupActivityCount;
	}

	public void setGroupActivityCount(int groupActivityCount) {
		this.groupActivityCount = groupActivityCount;
	}

	/**
	 * isGroupIsPrivate and isGroupIsApproved report the "privateGroup" and "approval" keys, and
	 * both stay false when the JSON leaves them out.
	 */
	public boolean isGroupIsPrivate() {
		return groupIsPrivate;
	}

	public void setGroupIsPrivate(boolean groupIsPrivate) {
		this.groupIsPrivate = groupIsPrivate;
	}

	public boolean isGroupIsApproved() {
		return groupIsApproved;
	}

	public void setGroupIsApproved(boolean groupIsApproved) {
		this.groupIsApproved = groupIsApproved;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public void setGroupPic(String groupPic) {
		this.groupPic = groupPic;
	}

	/**
	 * Creation time stays a String as parsed from "groupCreateTime", while groupUpdateTime and
	 * latestMessageTime are longs, so comparing them needs a conversion this class does not
	 * supply.
	 */
	public String getGroupCreateTime() {
		return groupCreateTime;
	}

	public void setGroupCreateTime(String groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}

}

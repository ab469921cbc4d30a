/*
 * Maps a group to the "groups" table through JPA, binding each persisted field to a column of the
 * same name. Fields marked @Transient are never stored or loaded: the admin, editor and subscriber
 * lists, the creator's name and picture, the reason and approvedBy. They stay null on entities
 * read from the database until code fills them. Each accessor reads or writes one field without
 * checks.
 */
package com.app.selmeren.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import selmeren.models.User;

@Entity
@Table(name = "groups")
public class Groups implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The persistence provider generates the id, so it stays null on a new entity until the
	 * provider assigns it on persist or flush.
	 */
	@Id
	@GeneratedValue
	@Column(name = "groupID")
	Long groupID;

	@Column(name = "name")
	String name;

	@Column(name = "pic")
	String pic;

	@Transient
	String groupCreatorName;
	
	@Transient
	String groupCreatorPic;

	@Column(name = "description")
	String description;

	 @Transient
	 ArrayList<User> admins;

	 @Transient
	 ArrayList<User> editors;

	@Transient
	ArrayList<User> subscribers;
	
	@Column(name = "creatorUserID")
	Long creatorUserID;

	/**
	 * Wrapper types mean a NULL column loads as null, and unboxing such a value, for example
	 * getActivity() into an int, then throws NullPointerException.
	 */
	@Column(name = "totalMembers")
	Long totalMembers;

	@Column(name = "activity")
	Integer activity;

	@Column(name="groupCreateTime")
	Timestamp groupCreateTime;
	
	@Column(name = "privateGroup")
	Boolean privateGroup;
	
	/**
	 * Only new instances start at false; loading a row overwrites the field with the column value,
	 * which is null when the column is NULL.
	 */
	@Column(name = "approval")
	Boolean approval = false;

	@Column(name = "uniqueName")
	String uniqueName;

	@Column(name = "place")
	String place;

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}


	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Transient
	String reason;

	/**
	 * approvedBy and reason exist only in memory, so setting them on a managed entity writes
	 * nothing to the database.
	 */
	@Transient
	Long approvedBy;

	public Long getApprovedBy() {
		return approvedBy;
	}

	public void setApprovedBy(Long approvedBy) {
		this.approvedBy = approvedBy;
	}

	public ArrayList<User> getAdmins() {
		return admins;
	}

	public void setAdmins(ArrayList<User> admins) {
		this.admins = admins;
	}

	public ArrayList<User> getEditors() {
		return editors;
	}

	public void setEditors(ArrayList<User> editors) {
		this.editors = editors;
	}

	public ArrayList<User> getSubscribers() {
		return subscribers;
	}

	public void setSubscribers(ArrayList<User> subscribers) {
		this.subscribers = subscribers;
	}

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGroupCreatorName() {
		return groupCreatorName;
	}

	public void setGroupCreatorName(String groupCreatorName) {
		this.groupCreatorName = groupCreatorName;
	}

	public String getGroupCreatorPic() {
		return groupCreatorPic;
	}

	public void setGroupCreatorPic(String groupCreatorPic) {
		this.groupCreatorPic = groupCreatorPic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCreatorUserID() {
		return creatorUserID;
	}

	public void setCreatorUserID(Long creatorUserID) {
		this.creatorUserID = creatorUserID;
	}

	public Long getTotalMembers() {
		return totalMembers;
	}

	public void setTotalMembers(Long totalMembers) {
		this.totalMembers = totalMembers;
	}

	public Integer getActivity() {
		return activity;
	}

	public void setActivity(Integer activity) {
		this.activity = activity;
	}

	public Timestamp getGroupCreateTime() {
		return groupCreateTime;
	}

	public void setGroupCreateTime(Timestamp groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}

	public Boolean getPrivateGroup() {
		return privateGroup;
	}

	public void setPrivateGroup(Boolean privateGroup) {
		this.privateGroup = privateGroup;
	}

	public Boolean getApproval() {
		return approval;
	}

	public void setApproval(Boolean approval) {
		this.approval = approval;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	
	/**
	 * Exposes the serialVersionUID constant; changing that constant makes previously serialized
	 * Groups instances fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	
}

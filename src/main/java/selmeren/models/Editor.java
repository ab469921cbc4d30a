/*
 * Maps the editor table, where each row ties a user ID to a group ID with an approval flag under a
 * generated editorID key. An Admins and a Subscriber reference can be attached in memory through
 * transient fields, but neither is stored.
 */
package selmeren.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="editor")
public class Editor implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Transient
	Admins admin;
	
	@Transient
	Subscriber subscriber;

	public Subscriber getSubscriber() {
		return subscriber;
	}
	public void setSubscriber(Subscriber subscriber) {
		this.subscriber = subscriber;
	}
	@Column(name="editorID")
	@Id
	@GeneratedValue
	Long editorID;
	@Column(name="userID")
	@JoinColumn
	Long userID;
	@Column(name="groupID")
	@JoinColumn
	Long groupID;
	/**
	 * This Boolean is left null by both constructors, so a new row has no approval value until
	 * setIsApproved is called. Readers must handle null as well as true and false.
	 */
	@Column(name="isApproved")
	Boolean isApproved;
	
	public Editor(){
		
	}
	/**
	 * Sets only the user and group pair. editorID is assigned on persist, and isApproved stays
	 * null.
	 */
	public Editor(Long userID, Long groupID){
		this.userID = userID;
		this.groupID = groupID;
	}
	/***************** Getters And Setters ************************/
	public Admins getAdmin() {
		return admin;
	}
	public void setAdmin(Admins admin) {
		this.admin = admin;
	}
	public Boolean getIsApproved() {
		return isApproved;
	}
	public void setIsApproved(Boolean isApproved) {
		this.isApproved = isApproved;
	}
	public Long getEditorID() {
		return editorID;
	}
	public void setEditorID(Long editorID) {
		this.editorID = editorID;
	}
	public Long getUserID() {
		return userID;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public Long getGroupID() {
		return groupID;
	}
	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}
}

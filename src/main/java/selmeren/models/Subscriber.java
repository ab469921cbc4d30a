/*
 * Records a user ID against a group ID in the subscriber table with an integer approval value. The
 * Admins field is transient and is never stored.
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
@Table(name="subscriber")
public class Subscriber implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int getIsApproved() {
		return isApproved;
	}

	public void setIsApproved(int isApproved) {
		this.isApproved = isApproved;
	}

	/**
	 * JPA needs this constructor to build rows on load. It leaves isApproved at 0 and every ID
	 * null.
	 */
	public Subscriber() {

	}

	public Admins getAdmin() {
		return admin;
	}

	public void setAdmin(Admins admin) {
		this.admin = admin;
	}

	/**
	 * Transient, so it is null after each load until a caller sets it.
	 */
	@Transient
	Admins admin;
	
	@Column(name="subscriberID")
	@Id
	@GeneratedValue
	Long subscriberID;
	
	@Column(name="userID")
	@JoinColumn
	Long userID;
	
	@Column(name="groupID")
	@JoinColumn
	Long groupID;
	
	/**
	 * A primitive int, so it can't be null and defaults to 0.
	 */
	@Column	(name="isApproved")
	int isApproved;
	
	/**
	 * Leaves subscriberID null so the provider generates it when the row is persisted.
	 */
	public Subscriber(Long userID, Long groupID,  int isApproved) {
		super();
		this.userID = userID;
		this.groupID = groupID;
		this.isApproved = isApproved;
	}

	public Long getSubscriberID() {
		return subscriberID;
	}

	public void setSubscriberID(Long subscriberID) {
		this.subscriberID = subscriberID;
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

/*
 * Maps the admins table, where each row links a user ID to a group ID under a generated adminID
 * key. The transient admin reference stays in memory only.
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
@Table(name="admins")
public class Admins implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is not a column, so the persistence provider neither stores nor loads this in-memory
	 * reference.
	 */
	@Transient
	Admins admin;
	
	@Column(name="adminID")
	@Id
	@GeneratedValue
	Long adminID;
	@Column(name="userID")
	@JoinColumn
	Long userID;
	@Column(name="groupID")
	@JoinColumn
	Long groupID;
	
	
	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public Admins(){
		
	}
	/**
	 * Sets only the user and group pair and leaves adminID null until it is assigned on persist.
	 */
	public Admins(Long userID, Long groupID){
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
	public Long getAdminID() {
		return adminID;
	}
	public void setAdminID(Long adminID) {
		this.adminID = adminID;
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

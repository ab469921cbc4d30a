/*
 * Records one row of the gcmTracking table for each user and device, storing the gcm string,
 * device type, model name, creation time and a validity flag. Both userID and deviceID are marked
 * as identifiers, and userID is mapped through a join column rather than a plain column.
 */
package selmeren.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name="gcmTracking")
public class GCMTracking implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JoinColumn(name="userID")
	@Id
	Long userID;
	
	@Column(name="gcm")
	String gcm;
	
	@Column(name="deviceID")
	@Id
	String deviceID;

	@Column(name="deviceType")
	String deviceType;
	
	@Column(name="modelname")
	String modelname;
	
	@Column(name="createTime")
	Long createTime;
	
	/**
	 * This is a nullable Boolean, so an unset row reads as null rather than false, and callers
	 * must treat that case separately.
	 */
	@Column(name="isValid")
	Boolean isValid;
	
	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}


	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/***************** Getters And Setters ************************/
	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getGcm() {
		return gcm;
	}

	public void setGcm(String gcm) {
		this.gcm = gcm;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Prints every field, including the gcm string.
	 */
	@Override
	public String toString() {
		return "GCMTracking [userID=" + userID + ", gcm=" + gcm + ", deviceID=" + deviceID + ", deviceType="
				+ deviceType + ", modelname=" + modelname + ", createTime=" + createTime + ", isValid=" + isValid + "]";
	}

}

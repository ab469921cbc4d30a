/*
 * Holds one row of the adds table as a JPA entity, with a generated serial number as the key and
 * the ads ID, user ID, type, URL, location and start and end times as columns. The times are kept
 * as strings, so any parsing or ordering of them is left to callers.
 */
package selmeren.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="adds")
public class Adds implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key assigned by the persistence provider on insert. It is a primitive long, so an
	 * unsaved instance reads as 0 rather than null.
	 */
	@Column(name="slNo")
	@Id
	@GeneratedValue
	long slNo;
	@Column(name="adsID")
	Long adsID;
	@Column(name="userID")
	Long userID;
	@Column(name="type")
	String type;
	@Column(name="adsurl")
	String adsurl;
	@Column(name="location")
	String location;
	@Column(name="")
	String startTime;
	/**
	 * The start and end times are free-form strings, and nothing here checks their format or that
	 * the end comes after the start.
	 */
	@Column(name="endTime")
	String endTime;
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	public Long getAdsID() {
		return adsID;
	}

	public void setAdsID(Long adsID) {
		this.adsID = adsID;
	}

	/**
	 * getslNo/setslNo and getSlNo/setSlNo both read and write the same slNo field, so either pair
	 * gives the same result.
	 */
	public long getslNo() {
		return slNo;
	}

	public void setslNo(long slNo) {
		this.slNo = slNo;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAdsurl() {
		return adsurl;
	}

	public void setAdsurl(String adsurl) {
		this.adsurl = adsurl;
	}
	public long getSlNo() {
		return slNo;
	}

	public void setSlNo(long slNo) {
		this.slNo = slNo;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * Lists every stored field, with slNo first and adsID last.
	 */
	@Override
	public String toString() {
		return "Adds [slNo=" + slNo + ", userID=" + userID + ", type=" + type + ", adsurl=" + adsurl + ", location="
				+ location + ", startTime=" + startTime + ", endTime=" + endTime + ", adsID=" + adsID + "]";
	}

}

/*
 * Maps one row of the "lastSeen" table through JPA, keyed by user id. A row holds a last-seen
 * time, a status string, device details and app versions for each platform, and visibility
 * settings. Each field has a plain accessor, and toString joins most of them into one line.
 */
package com.app.selmeren.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "lastSeen")
public class LastSeen implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "userid")
	@JoinColumn
	Long userid;

	@Column(name = "lastSeenTime")
	Long lastSeenTime;

	@Column(name = "status")
	String status;

	@Column(name = "androidDeviceDetails")
	String androidDeviceDetails;

	@Column(name = "iosDeviceDetails")
	String iosDeviceDetails;

	@Column(name = "webBrowserDetails")
	String webBrowserDetails;

	/**
	 * Version types differ by platform: Android and web are Long while iOS is Double, so code
	 * comparing versions across platforms must handle both.
	 */
	@Column(name = "androidAppVersion")
	Long androidAppVersion;

	@Column(name = "iosAppVersion")
	Double iosAppVersion;

	@Column(name = "webVersion")
	Long webVersion;

	@Column(name = "lastSeenVisibility")
	String lastSeenVisibility;

	/**
	 * A primitive boolean, so a NULL in this column cannot be loaded into it, unlike the
	 * wrapper-typed fields above.
	 */
	@Column(name = "showLastSeen")
	boolean showLastSeen;

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getLastSeenTime() {
		return lastSeenTime;
	}

	public void setLastSeenTime(Long lastSeenTime) {
		this.lastSeenTime = lastSeenTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAndroidDeviceDetails() {
		return androidDeviceDetails;
	}

	public void setAndroidDeviceDetails(String androidDeviceDetails) {
		this.androidDeviceDetails = androidDeviceDetails;
	}

	public String getIosDeviceDetails() {
		return iosDeviceDetails;
	}

	public void setIosDeviceDetails(String iosDeviceDetails) {
		this.iosDeviceDetails = iosDeviceDetails;
	}

	public String getWebBrowserDetails() {
		return webBrowserDetails;
	}

	public void setWebBrowserDetails(String webBrowserDetails) {
		this.webBrowserDetails = webBrowserDetails;
	}

	public Long getAndroidAppVersion() {
		return androidAppVersion;
	}

	public void setAndroidAppVersion(Long androidAppVersion) {
		this.androidAppVersion = androidAppVersion;
	}

	public Double getIosAppVersion() {
		return iosAppVersion;
	}

	public void setIosAppVersion(Double iosAppVersion) {
		this.iosAppVersion = iosAppVersion;
	}

	public Long getWebVersion() {
		return webVersion;
	}

	public void setWebVersion(Long webVersion) {
		this.webVersion = webVersion;
	}

	public String getLastSeenVisibility() {
		return lastSeenVisibility;
	}

	public void setLastSeenVisibility(String lastSeenVisibility) {
		this.lastSeenVisibility = lastSeenVisibility;
	}

	public boolean isShowLastSeen() {
		return showLastSeen;
	}

	public void setShowLastSeen(boolean showLastSeen) {
		this.showLastSeen = showLastSeen;
	}

	@Override
	public String toString() {
		// Leaves out lastSeenVisibility and showLastSeen, and prints any unset field as null.
		return "LastSeen [userid=" + userid + ", lastSeenTime=" + lastSeenTime + ", status=" + status + ", androidDeviceDetails=" + androidDeviceDetails + ", iosDeviceDetails=" + iosDeviceDetails + ", webBrowserDetails=" + webBrowserDetails + ", androidAppVersion=" + androidAppVersion + ", iosAppVersion=" + iosAppVersion + ", webVersion=" + webVersion + "]";
	}

}

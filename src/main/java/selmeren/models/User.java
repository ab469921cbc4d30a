package selmeren.models;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A registered user, stored in table user. The app reads it with Gson from the server's JSON, so
 * each field name is the JSON key, and sends it the same way (profile create and edit, FCM token
 * update).
 */
@Entity
@Table(name="user")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name="userID")
	@Id
	@GeneratedValue
	Long userID;

	@Column(name="name")
	String name;

	@Column(name="email")
	String email;

	@Column(name="phone")
	String phone;

	@Column(name="pic")
	String pic;

	/**
	 * The profile screens keep "<industry>#<description>" here.
	 */
	@Column(name="bio")
	String bio;

	@Column(name="profileStatus")
	String profileStatus;

	@Column(name="profileStatusVisibility")
	int profileStatusVisibility;

	/**
	 * Birth date in epoch milliseconds; 0 when unknown.
	 */
	@Column(name="dob")
	long dob;

	@Column(name="gender")
	String gender;

	@Column(name="place")
	String place;

	/**
	 * Also carries the website URL entered on the profile screen.
	 */
	@Column(name="loginType")
	String loginType;

	/**
	 * The FCM token of the user's device.
	 */
	@Column(name="gcm")
	String gcm;

	@Column(name="deviceID")
	String deviceID;

	@Column(name="joiningDate")
	Timestamp joiningDate;

	@Column(name="userUpdateTime")
	long userUpdateTime;

	@Column(name="referralCode")
	String referralCode;

	@Column(name="isPublic")
	boolean isPublic;

	@Column(name="is2StepVerificationEnabled")
	boolean is2StepVerificationEnabled;

	/**
	 * The flags below default to false, so a user read without them is neither blocked nor
	 * deleted.
	 */
	@Column(name="isBlocked")
	Boolean isBlocked = false;

	@Column(name="isDeleted")
	Boolean isDeleted = false;

	@Column(name="noContact")
	Boolean noContact = false;

	/**
	 * No default: a profile edit that leaves it null does not send it, so the stored flag stays as
	 * it is.
	 */
	@Column(name="verified")
	Boolean verified;

	/**
	 * Whether the signed-in user has blocked this user; filled for the response only.
	 */
	@Transient
	Boolean isBlockedNew = false;

	/**
	 * Sent only when a new user is created: the referral code entered, the reward types to
	 * credit and the device that registered.
	 */
	@Transient
	String referedByUserCode;

	@Transient
	ArrayList<Long> lstRewardTypeID;

	@Transient
	String refDeviceID;

	public User() {

	}

	/***************** Getters And Setters ************************/
	public Long getUserID() {
		return userID;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getBio() {
		return bio;
	}
	public void setBio(String bio) {
		this.bio = bio;
	}
	public String getProfileStatus() {
		return profileStatus;
	}
	public void setProfileStatus(String profileStatus) {
		this.profileStatus = profileStatus;
	}
	public int getProfileStatusVisibility() {
		return profileStatusVisibility;
	}
	public void setProfileStatusVisibility(int profileStatusVisibility) {
		this.profileStatusVisibility = profileStatusVisibility;
	}
	public long getDob() {
		return dob;
	}
	public void setDob(long dob) {
		this.dob = dob;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getGcm() {
		return gcm;
	}
	public void setGcm(String gcm) {
		this.gcm = gcm;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public Timestamp getJoiningDate() {
		return joiningDate;
	}
	public void setJoiningDate(Timestamp joiningDate) {
		this.joiningDate = joiningDate;
	}
	public long getUserUpdateTime() {
		return userUpdateTime;
	}
	public String getReferralCode() {
		return referralCode;
	}
	public boolean isPublic() {
		return isPublic;
	}
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	public boolean isIs2StepVerificationEnabled() {
		return is2StepVerificationEnabled;
	}
	public Boolean getIsBlocked() {
		return isBlocked;
	}
	public void setIsBlocked(Boolean isBlocked) {
		this.isBlocked = isBlocked;
	}
	public Boolean getIsBlockedNew() {
		return isBlockedNew;
	}
	public void setIsBlockedNew(Boolean isBlockedNew) {
		this.isBlockedNew = isBlockedNew;
	}
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public Boolean getNoContact() {
		return noContact;
	}
	public void setNoContact(Boolean noContact) {
		this.noContact = noContact;
	}
	public Boolean getVerified() {
		return verified;
	}
	public void setVerified(Boolean verified) {
		this.verified = verified;
	}
	public void setReferedByUserCode(String referedByUserCode) {
		this.referedByUserCode = referedByUserCode;
	}
	public void setLstRewardTypeID(ArrayList<Long> lstRewardTypeID) {
		this.lstRewardTypeID = lstRewardTypeID;
	}
	public void setRefDeviceID(String refDeviceID) {
		this.refDeviceID = refDeviceID;
	}

	/**
	 * Identity rests on userID alone, so a list removes the entry of the same user even when it
	 * is another object.
	 */
	@Override
	public int hashCode() {
		return 31 + ((userID == null) ? 0 : userID.hashCode());
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof User)
			return Objects.equals(((User)obj).userID, this.userID);
		else
			return false;
	}
}

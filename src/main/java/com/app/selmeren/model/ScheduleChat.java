/*
 * Maps a scheduled chat message to the scheduleChat table through JPA annotations on the fields. A
 * record has a generated ID, a sender ID, recipient strings, text, three status flags that start
 * as false, links to other chats, a token and a schedule time. fromUser, name and pic are marked
 * @Transient, so they exist only in memory and are never stored. The methods only get and set
 * fields, plus a toString that joins most of them.
 */
package com.app.selmeren.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import selmeren.models.User;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "scheduleChat")
public class ScheduleChat implements Serializable {



	private static final long serialVersionUID = 1L;
	@Column(name = "chatID")
	@GeneratedValue()@Id
	Long chatID;
	@Column(name = "fromUserID")	@JoinColumn
	Long fromUserID;
	/**
	 * ccUserIDs and bccUserIDs each hold several IDs in one string; no format or parsing is
	 * defined here.
	 */
	@Column(name = "ccUserIDs")
	String ccUserIDs;
	@Column(name = "bccUserIDs")	@JoinColumn
	String bccUserIDs;
	@Column(name = "chatText")
	String chatText;
	/**
	 * The Boolean wrappers let the column hold null. New objects start as false, but a setter call
	 * or a loaded row can still put null here.
	 */
	@Column(name = "isDelivered")
	Boolean isDelivered = false;
	@Column(name = "isRead")
	Boolean isRead = false;
	@Column(name = "isDeleted")
	Boolean isDeleted = false;
	@Column(name = "inContinuationOf")
	Long inContinuationOf;
	@Column(name = "inReplyOf")
	Long inReplyOf;
	@Transient
	User fromUser;
	String toUserID;
	@Column(name = "token")
	Long token;

	@Transient
	String name;
	@Transient
	String pic;
	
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

	public Long getToken() {
		return token;
	}

	public void setToken(Long token) {
		this.token = token;
	}

	public Long getChatID() {
		return chatID;
	}

	public void setChatID(Long chatID) {
		this.chatID = chatID;
	}
	public Long getFromUserID() {
		return fromUserID;
	}

	public void setFromUserID(Long fromUserID) {
		this.fromUserID = fromUserID;
	}

	/**
	 * The accessors are named ToUserIDs while the field is toUserID, so bean-based tools see a
	 * property toUserIDs and field-based tools see toUserID.
	 */
	public String getToUserIDs() {
		return toUserID;
	}

	public void setToUserIDs(String toUserID) {
		this.toUserID = toUserID;
	}
	public String getccUserIDs() {
		return ccUserIDs;
	}

	public void setccUserIDs(String ccUserIDs) {
		this.ccUserIDs = ccUserIDs;
	}
	public String getbccUserIDs() {
		return bccUserIDs;
	}

	public void setbccUserIDs(String bccUserIDs) {
		this.bccUserIDs = bccUserIDs;
	}

	public String getChatText() {
		return chatText;
	}

	public void setChatText(String chatText) {
		this.chatText = chatText;
	}


	public Boolean getIsDelivered() {
		return isDelivered;
	}

	public void setIsDelivered(Boolean isDelivered) {
		this.isDelivered = isDelivered;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Long getInContinuationOf() {
		return inContinuationOf;
	}

	public void setInContinuationOf(Long inContinuationOf) {
		this.inContinuationOf = inContinuationOf;
	}

	public Long getInReplyOf() {
		return inReplyOf;
	}

	public void setInReplyOf(Long inReplyOf) {
		this.inReplyOf = inReplyOf;
	}

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}
	
	@SerializedName("chatStatus")
	private int chatStatus;


	@Column(name = "chatScheduleTime")
	Long chatScheduleTime;

	public int getChatStatus() {
		return chatStatus;
	}

	public void setChatStatus(int chatStatus) {
		this.chatStatus = chatStatus;
	}

	public Long getChatScheduleTime() {
		return chatScheduleTime;
	}

	public void setChatScheduleTime(Long chatScheduleTime) {
		this.chatScheduleTime = chatScheduleTime;
	}

	/**
	 * chatStatus is left out of this string, and fromUser is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "ScheduleChat [chatID=" + chatID + ", fromUserID=" + fromUserID + ", ccUserIDs=" + ccUserIDs
				+ ", bccUserIDs=" + bccUserIDs + ", toUserIDs=" + toUserID + ", chatText=" + chatText
				+ ", isDelivered=" + isDelivered + ", isRead=" + isRead + ", isDeleted=" + isDeleted
				+ ", inContinuationOf=" + inContinuationOf + ", inReplyOf=" + inReplyOf + ", chatScheduleTime="
				+ chatScheduleTime + ", fromUser=" + fromUser + ", token=" + token + ", name=" + name + ", pic=" + pic
				+ "]";
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

}

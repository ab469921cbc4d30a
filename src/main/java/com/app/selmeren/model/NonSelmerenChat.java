/*
 * Pairs a sending and a receiving User with an SMS flag that starts false; nothing here checks
 * that either user is set.
 */
package com.app.selmeren.model;

import java.io.Serializable;

import selmeren.models.User;

public class NonSelmerenChat implements Serializable{

	private static final long serialVersionUID = 1L;
	
	User fromUser;
	
	User toUser;
	
	boolean toSendSms;

	public boolean isToSendSms() {
		return toSendSms;
	}

	public void setToSendSms(boolean toSendSms) {
		this.toSendSms = toSendSms;
	}

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}

	public User getToUser() {
		return toUser;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}

	@Override
	public String toString() {
		// Embeds each User through its own toString, and prints null for a user not yet set.
		return "NonSelmerenChat [fromUser=" + fromUser + ", toUser=" + toUser + ", toSendSms=" + toSendSms + "]";
	}
	
}

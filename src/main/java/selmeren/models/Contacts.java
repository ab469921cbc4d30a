package selmeren.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's contacts as sent to the server: phone numbers to invite, or the device contacts to
 * sync. newRegistration marks the first sync after sign-up.
 */
public class Contacts implements Serializable {

	private static final long serialVersionUID = 1L;

	long userID;

	ArrayList<String> phoneNumbers;

	ArrayList<UserContacts> userContacts;

	boolean newRegistration;

	/***************** Getters And Setters ************************/
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
	public void setUserContacts(ArrayList<UserContacts> userContacts) {
		this.userContacts = userContacts;
	}
	public void setNewRegistration(boolean newRegistration) {
		this.newRegistration = newRegistration;
	}
}

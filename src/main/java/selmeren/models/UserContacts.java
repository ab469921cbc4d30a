package selmeren.models;

import java.io.Serializable;

/**
 * One device contact of a user, sent in Contacts.userContacts. userid is the owner of the
 * address book, not the contact.
 */
public class UserContacts implements Serializable {

	private static final long serialVersionUID = 1L;

	long userid;

	String name;

	String phone1;

	String email1;

	String pic;

	/***************** Getters And Setters ************************/
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	public void setEmail1(String email1) {
		this.email1 = email1;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}

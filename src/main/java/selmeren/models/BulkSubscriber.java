package selmeren.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request to subscribe several users to a group in one call. admin names the granting admin and
 * the group; userIDs are the users to subscribe.
 */
public class BulkSubscriber implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<Long> userIDs;

	Admins admin;

	/***************** Getters And Setters ************************/
	public void setUserIDs(ArrayList<Long> userIDs) {
		this.userIDs = userIDs;
	}
	public void setAdmin(Admins admin) {
		this.admin = admin;
	}
}

/*
 * Stores a directed link between two users in the p2prelation table, keyed by the pair of user
 * IDs.
 */
package selmeren.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "p2prelation")
public class P2pRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The JPA provider uses this no-arg constructor to build entities on load.
	 */
	public P2pRelation() {

	}

	public P2pRelation(Long userID, Long relatedUserID) {
		super();
		this.userID = userID;
		this.relatedUserID = relatedUserID;
	}

	@Column(name = "userID")
	@JoinColumn
	@Id
	Long userID;

	@Column(name = "relatedUserID")
	@JoinColumn
	@Id
	Long relatedUserID;

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Long getRelatedUserID() {
		return relatedUserID;
	}

	public void setRelatedUserID(Long relatedUserID) {
		this.relatedUserID = relatedUserID;
	}

}

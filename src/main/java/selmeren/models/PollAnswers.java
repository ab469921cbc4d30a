/*
 * Persists one user's chosen poll option, with optional comment text, in the pollAnswers table.
 */
package selmeren.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name="pollAnswers")
public class PollAnswers implements Serializable{

	private static final long serialVersionUID=1L;	
	
	/**
	 * Null until the provider assigns it on persist.
	 */
	@Column(name="pollAnswerID")
	@Id
	@GeneratedValue
	Long pollAnswerID;
	
	@Column(name="pollOptionID")
	@JoinColumn
	Long pollOptionID;
	
	@Column(name="userID")
	@JoinColumn
	Long userID;
	
	@Column(name="commentText")
	String commentText;

	
	public Long getPollAnswerID() {
		return pollAnswerID;
	}

	
	public void setPollAnswerID(Long pollAnswerID) {
		this.pollAnswerID = pollAnswerID;
	}

	
	/**
	 * Accessors for the pollOptionID column go by the names getPollOptiontID and setPollOptiontID,
	 * so callers must use that spelling.
	 */
	public Long getPollOptiontID() {
		return pollOptionID;
	}

	
	public void setPollOptiontID(Long pollOptiontID) {
		this.pollOptionID = pollOptiontID;
	}


	public Long getUserID() {
		return userID;
	}

	
	
	public void setUserID(Long userID) {
		this.userID = userID;
	}

	
	/**
	 * getComment and setComment read and write the commentText column.
	 */
	public String getComment() {
		return commentText;
	}

	
	public void setComment(String comment) {
		this.commentText = comment;
	}
}

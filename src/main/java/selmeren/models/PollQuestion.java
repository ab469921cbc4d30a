/*
 * Persists a poll's question text, author user ID, live flag and creation time in the pollQuestion
 * table. PollOptions rows point back to it by pollQuestionID.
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
@Table(name="pollQuestion")
public class PollQuestion implements Serializable{

	private static final long serialVersionUID=1L;
	
	/**
	 * Generated on persist and reached through getPollQustionID and setPollQustionID.
	 */
	@Column(name="pollQuestionID")
	@Id
	@GeneratedValue
	Long pollQuestionID;
	
	@Column(name="userID")
	@JoinColumn
	Long userID;
	
	@Column(name="question")
	String question;
	
	/**
	 * Boxed with no default, so it is null, not false, until set. Using it directly in a condition
	 * before then throws NullPointerException.
	 */
	@Column(name="isLive")
	Boolean isLive;
	
	@Column(name="pollCreateTime")
	Long pollCreateTime;

	
	public Long getPollQustionID() {
		return pollQuestionID;
	}

	
	public void setPollQustionID(Long pollQustionID) {
		this.pollQuestionID = pollQustionID;
	}

	
	public Long getUserID() {
		return userID;
	}

	
	public void setUserID(Long userID) {
		this.userID = userID;
	}

	
	public String getQuestion() {
		return question;
	}

	
	public void setQuestion(String question) {
		this.question = question;
	}

	
	
	public Boolean getIsLive() {
		return isLive;
	}

	
	public void setIsLive(Boolean isLive) {
		this.isLive = isLive;
	}

	
	public Long getPollCreateTime() {
		return pollCreateTime;
	}

	
	public void setPollCreateTime(Long pollCreateTime) {
		this.pollCreateTime = pollCreateTime;
	}

	
}

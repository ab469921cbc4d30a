/*
 * Persists one answer choice of a poll question in the pollOptions table, with its text and a
 * stored vote count.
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
@Table(name="pollOptions")
public class PollOptions implements Serializable{

	
	private static final long serialVersionUID=1L;	
	
	@Column(name="pollOptionID")
	@Id
	@GeneratedValue
	Long pollOptionID;
	
	/**
	 * Holds the pollQuestionID of the owning PollQuestion row as a plain value.
	 */
	@Column(name="pollQuestionID")
	@JoinColumn
	Long pollQuestionID;
	
	@Column(name="optionText")
	String optionText;
	
	/**
	 * Has no default, so it stays null rather than 0 until set. Adding to it before a set throws
	 * NullPointerException on unboxing.
	 */
	@Column(name="voteCount")
	Long voteCount;

	
	public Long getPollOptionID() {
		return pollOptionID;
	}

	
	public void setPollOptionID(Long pollOptionID) {
		this.pollOptionID = pollOptionID;
	}

	
	/**
	 * The accessors use the spelling getPollQustionID and setPollQustionID, while the field is
	 * pollQuestionID.
	 */
	public Long getPollQustionID() {
		return pollQuestionID;
	}

	
	public void setPollQustionID(Long pollQustionID) {
		this.pollQuestionID = pollQustionID;
	}

	
	/**
	 * getOption and setOption map to the optionText column.
	 */
	public String getOption() {
		return optionText;
	}

	
	public void setOption(String option) {
		this.optionText = option;
	}

	
	public Long getVoteCount() {
		return voteCount;
	}

	
	public void setVoteCount(Long voteCount) {
		this.voteCount = voteCount;
	}

	
}

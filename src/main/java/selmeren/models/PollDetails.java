/*
 * Bundles one poll question with its option and answer lists into a single serializable value that
 * is not a JPA entity.
 */
package selmeren.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PollDetails implements Serializable{
	
	private static final long serialVersionUID=1L;
	
	
	/**
	 * All three fields start null, and only the setters fill them, so callers must check for null
	 * before use.
	 */
	PollQuestion pollQuestion;
	ArrayList<PollOptions> pollOptions;
	ArrayList<PollAnswers> pollAnswers;
	
	public PollQuestion getPollQuestion() {
		return pollQuestion;
	}
	public void setPollQuestion(PollQuestion pollQuestion) {
		
		this.pollQuestion = pollQuestion;
	}
	public ArrayList<PollOptions> getPollOptions() {
		return pollOptions;
	}
	public void setPollOptions(ArrayList<PollOptions> pollOptions) {
		this.pollOptions = pollOptions;
	}
	public ArrayList<PollAnswers> getPollAnswers() {
		return pollAnswers;
	}
	public void setPollAnswers(ArrayList<PollAnswers> pollAnswers) {
		this.pollAnswers = pollAnswers;
	}
	
	
	
}

package com.app.selmeren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Poll posted in a chat: the server's poll id, the question and the option texts in the server's
 * order. myAnswerIndex is the index in pollOptions of this user's vote.
 */
public class ChatPoll implements Serializable {
    Long pollId;
    String pollQuestion;
    List<String> pollOptions;
    int myAnswerIndex;

    public Long getPollId() {
        return pollId;
    }

    public void setPollId(Long pollId) {
        this.pollId = pollId;
    }

    public String getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(String pollQuestion) {
        this.pollQuestion = pollQuestion;
    }

    public List<String> getPollOptions() {
        return pollOptions;
    }

    public void setPollOptions(List<String> pollOptions) {
        this.pollOptions = pollOptions;
    }

    public void setMyAnswerIndex(int myAnswerIndex) {
        this.myAnswerIndex = myAnswerIndex;
    }
}

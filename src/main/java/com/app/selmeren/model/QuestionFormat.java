package com.app.selmeren.model;

import java.util.List;

/**
 * One question of a form: its text, its type (for example "radio" or "para") and the answer
 * options, or the answers given when read back from a response. emptyField records whether the
 * last option edited had text.
 */
public class QuestionFormat {
    private String question;
    private String questionType;
    private List<Answer> answerList;
    private boolean emptyField;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public void setEmptyField(boolean emptyField) {
        this.emptyField = emptyField;
    }
}

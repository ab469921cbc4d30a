package com.app.selmeren.model;

/**
 * One answer option of a form question. id is the option's position under its question.
 */
public class Answer {
    private int id;
    private String ansOptions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnsOptions() {
        return ansOptions;
    }

    public void setAnsOptions(String ansOptions) {
        this.ansOptions = ansOptions;
    }
}

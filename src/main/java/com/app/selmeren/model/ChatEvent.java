/*
 * A plain Serializable holder whose getters and setters store and return each value without
 * checks, so name and description stay null and time stays 0 until set.
 */
package com.app.selmeren.model;

import java.io.Serializable;

/**
 * Event shared in a chat. time is the start in epoch milliseconds.
 */
public class ChatEvent implements Serializable {
    String name;
    long time;
    String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    /**
     * No range check is made, so a zero or negative time is kept as given.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

package com.app.selmeren.model;

/**
 * One recipient of a scheduled chat: an id and whether it is a "user" or a "group". The to, cc and
 * bcc fields of ScheduleChat hold JSON arrays of these.
 */
public class IdType {
    private Long id;
    private String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

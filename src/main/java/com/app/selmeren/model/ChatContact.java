package com.app.selmeren.model;

import java.io.Serializable;

/**
 * Contact card shared in a chat. id is the app user id of the contact, or 0 or -1 when the number
 * belongs to no app user.
 */
public class ChatContact implements Serializable {
    long id;
    String name;
    String number;
    String pic;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

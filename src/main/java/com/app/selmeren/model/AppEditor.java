/*
 * Serializable JPA entity mapped to the "subscriber" table, holding only the boolean from the
 * isApproved column.
 */
package com.app.selmeren.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "subscriber")
public class AppEditor implements Serializable {

    @Column(name = "isApproved")
    boolean isApproved;

    public boolean isApproved() {
        return isApproved;
    }

    public void setApproved(boolean approved) {
        isApproved = approved;

    }
}

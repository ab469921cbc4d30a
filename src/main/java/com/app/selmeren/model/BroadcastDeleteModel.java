/*
 * Carries broadcast ids as an array of boxed Integers, so entries may be null.
 */
package com.app.selmeren.model;

public class BroadcastDeleteModel {

    private Integer[] broadcastIDs;

    public Integer[] getBroadcastIDs() {
        return broadcastIDs;
    }

    public void setBroadcastIDs(Integer[] broadcastIDs) {
        this.broadcastIDs = broadcastIDs;
    }

}

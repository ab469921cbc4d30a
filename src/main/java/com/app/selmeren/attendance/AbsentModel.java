/*
 * Holds one list of absentList rows behind a plain getter and setter.
 */
package com.app.selmeren.attendance;

import java.util.List;

public class AbsentModel {
    List<absentList> absentdata;

    public List<absentList> getAbsentdata() {
        return absentdata;
    }

    public void setAbsentdata(List<absentList> absentdata) {
        this.absentdata = absentdata;
    }
}

/*
 * Wraps a list of absentList entries, storing and returning it by reference without copying.
 */
package com.app.selmeren.attendance;

import java.util.List;

public class PresentModel {
    List<absentList> presentdata;

    public List<absentList> getPresentdata() {
        return presentdata;
    }

    public void setPresentdata(List<absentList> presentdata) {
        this.presentdata = presentdata;
    }

    public PresentModel(List<absentList> presentdata) {
        this.presentdata = presentdata;
    }
}

package com.app.airit.attendance;

import java.util.List;

/**
 * Holder for a list of present rows. It stores the list reference it is given.
 */
public class PresentModel {
    List<presentList> presentdata;

    public List<presentList> getPresentdata() {
        return presentdata;
    }

    public void setPresentdata(List<presentList> presentdata) {
        this.presentdata = presentdata;
    }

    public PresentModel(List<presentList> presentdata) {
        this.presentdata = presentdata;
    }
}

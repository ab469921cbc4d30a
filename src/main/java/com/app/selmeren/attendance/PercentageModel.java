/*
 * Wraps a list of percentageList rows, storing and returning it by reference without copying.
 */
package com.app.selmeren.attendance;

import java.util.List;

public class PercentageModel {
    List<percentageList> percentagedata;

    public PercentageModel(List<percentageList> percentagedata) {
        this.percentagedata = percentagedata;
    }

    public List<percentageList> getPercentagedata() {
        return percentagedata;
    }

    public void setPercentagedata(List<percentageList> percentagedata) {
        this.percentagedata = percentagedata;
    }
}

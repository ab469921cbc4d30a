/*
 * Holds three values given at construction, two Strings and a long user id, each with a getter and
 * setter.
 */
package com.app.selmeren.model;

/**
 * Create object for logout from all device
 */

public class LogoutFromAllDeviceModel {

    private String strGcmId;
    private String strModelName;
    /**
     * Despite its prefix this is a long, so it cannot hold null, unlike the two String fields.
     */
    private long strUserId;

    public LogoutFromAllDeviceModel(String strGcmId, String strModelName, long strUserId) {
        this.strGcmId = strGcmId;
        this.strModelName = strModelName;
        this.strUserId = strUserId;
    }

    public String getStrGcmId() {
        return strGcmId;
    }

    public void setStrGcmId(String strGcmId) {
        this.strGcmId = strGcmId;
    }

    public String getStrModelName() {
        return strModelName;
    }

    public void setStrModelName(String strModelName) {
        this.strModelName = strModelName;
    }

    public long getStrUserId() {
        return strUserId;
    }

    public void setStrUserId(long strUserId) {
        this.strUserId = strUserId;
    }
}

package com.app.selmeren.model;

/**
 * Body of a report to the logger API (Constants.LOGGER_API): a kind of entry ("error") and the
 * collected log text. Sent as its Gson JSON, so the keys are "error" and "data".
 */
public class Loggers {

    private String error;
    private String data;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

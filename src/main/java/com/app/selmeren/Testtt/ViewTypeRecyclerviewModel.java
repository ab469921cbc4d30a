package com.app.selmeren.Testtt;

/**
 * One item of the mixed list: its type, which picks the row layout, and its URL or text.
 */
public class ViewTypeRecyclerviewModel {
    private String strType;
    private String strUrl;

    public ViewTypeRecyclerviewModel(String strType, String strUrl) {
        this.strType = strType;
        this.strUrl = strUrl;
    }

    public String getStrType() {
        return strType;
    }

    public String getStrUrl() {
        return strUrl;
    }
}

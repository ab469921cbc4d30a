/*
 * Callback for the four outcomes of a web request: a success JSON body, a failure JSON body, a
 * network error message, or a VolleyError.
 */
package com.app.selmeren.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface WebServiceResponseListener {
    void onSuccessResponse(JSONObject jsonObject);

    void onFailResponseError(JSONObject response);

    void onNetworkError(String networkErrorString);

    void onVolleyError(VolleyError volleyError);
}

package com.app.selmeren.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.selmeren.R;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.interfaces.WebServiceResponseListener;

import org.json.JSONObject;

/**
 * Every request of the app to its server goes through here: the (already encrypted) JSON body is
 * POSTed with Volley and the JSON answer is handed to a {@link WebServiceResponseListener}.
 * <p>
 * The server says in the answer's "status" whether the call worked: "success" goes to
 * onSuccessResponse, "fail" (with the message in "reason") to onFailResponseError. A device
 * without a network, or a server that can't be reached, goes to onNetworkError; any other
 * Volley error (timeout, HTTP error, an answer that is not JSON) to onVolleyError.
 * <p>
 * The setting {@code selmeren.server} (system property, else the environment variable
 * {@code SELMEREN_SERVER}, e.g. http://127.0.0.1:8086) sends every request to another server:
 * see {@link #redirectUrl(String)}.
 */
public class WebServices {

    /** System property naming the server that replaces the scheme, host and port of every URL. */
    private static final String SERVER_PROPERTY = "selmeren.server";
    /** Environment variable read when the system property is not set. */
    private static final String SERVER_ENV = "SELMEREN_SERVER";

    /** A POST is sent once: a retry could create the same chat, group or user twice. */
    private static final int TIMEOUT_MS = 30000;

    private static RequestQueue requestQueue;

    private WebServices() {
    }

    /**
     * POSTs {@code body} to {@code url} (after {@link #redirectUrl(String)}) and reports the
     * outcome to {@code listener}, on the main thread. A null body sends an empty request; a null
     * listener sends the request and ignores the answer. With {@code showProgress}, a progress
     * dialog stays on the calling activity until the answer arrives.
     */
    public static void callPostAPI(Context context, String url, JSONObject body, boolean showProgress,
                                   final WebServiceResponseListener listener) {
        final String noNetworkMessage = context.getString(R.string.no_internet_connection);
        if (!isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onNetworkError(noNetworkMessage);
            }
            return;
        }
        final ProgressDialog progressDialog = showProgress ? showProgress(context) : null;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, redirectUrl(url), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress(progressDialog);
                        if (listener == null) {
                            return;
                        }
                        if (isFailure(response)) {
                            listener.onFailResponseError(response);
                        } else {
                            listener.onSuccessResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress(progressDialog);
                        if (listener == null) {
                            return;
                        }
                        if (error instanceof NoConnectionError) {
                            listener.onNetworkError(noNetworkMessage);
                        } else {
                            listener.onVolleyError(error);
                        }
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * Maps a URL to the server named by the setting {@code selmeren.server} /
     * {@code SELMEREN_SERVER}: the scheme, host and port become the setting's, the path, query
     * and fragment stay. E.g. with http://127.0.0.1:8086, https://server.example:8443/snais/sendOTP
     * becomes http://127.0.0.1:8086/snais/sendOTP. Unset (or blank), or a URL without a scheme:
     * the URL is returned unchanged.
     */
    public static String redirectUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            server = System.getenv(SERVER_ENV);
        }
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        int urlAuthority = url.indexOf("://");
        int serverAuthority = server.indexOf("://");
        if (urlAuthority < 0 || serverAuthority < 0) {
            return url;
        }
        String origin = server.trim().substring(0, endOfAuthority(server.trim(), serverAuthority + 3));
        return origin + url.substring(endOfAuthority(url, urlAuthority + 3));
    }

    /** Index of the first '/', '?' or '#' from {@code from} on, or the length when none. */
    private static int endOfAuthority(String url, int from) {
        for (int i = from; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                return i;
            }
        }
        return url.length();
    }

    /** An answer whose "status" holds "fail" (in any case) reports a failure. */
    private static boolean isFailure(JSONObject response) {
        String status = response.optString("status", "");
        return status.toLowerCase().contains("fail");
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The dialog needs a window: only a running activity gets one. */
    private static ProgressDialog showProgress(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return CustomProgressDialog.showProgressDialog(context);
        }
        return null;
    }

    private static void hideProgress(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            CustomProgressDialog.hideProgressDialog(progressDialog);
        }
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}

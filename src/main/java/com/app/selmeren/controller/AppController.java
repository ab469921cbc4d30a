package com.app.selmeren.controller;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.selmeren.background.WebServices;

/**
 * The app's Application: keeps the one instance and a Volley queue for requests that are built
 * outside WebServices (such as the Paytm transaction update in MainActivity). Every URL of that
 * queue goes through {@link WebServices#redirectUrl(String)}, so the server setting applies to
 * these requests too.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * The running application; set when it is created, before any activity.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Queues the request, creating the queue on first use.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return WebServices.redirectUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }
}

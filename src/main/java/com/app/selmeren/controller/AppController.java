package com.app.selmeren.controller;

import android.app.Application;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.selmeren.background.WebServices;
import com.squareup.picasso.Picasso;

/**
 * The app's Application: keeps the one instance and a Volley queue for requests that are built
 * outside WebServices (such as the Paytm transaction update in MainActivity). Every URL of that
 * queue goes through {@link WebServices#redirectUrl(String)}, so the server setting applies to
 * these requests too, as to the pictures that Picasso loads over http(s).
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    /** Set once this process has given Picasso its instance (see onCreate). */
    private static boolean picassoSet;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Picasso.get() hands out this instance. Picasso takes one per process and throws on a
        // second; a process creates its Application once, but a host that creates it again in one
        // process (Robolectric, for each test) keeps the first, which reads the same setting.
        if (!picassoSet) {
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(request ->
                    request.uri == null || !String.valueOf(request.uri.getScheme()).startsWith("http") ? request
                            : request.buildUpon().setUri(Uri.parse(WebServices.redirectUrl(request.uri.toString()))).build())
                    .build());
            picassoSet = true;
        }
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

package com.obnovia.web;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class VolleySingleton {
    public static VolleySingleton instance;
    public static Context appContext;

    public RequestQueue requestQueue;

    public VolleySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is used, and only its application context, so the static
     * field never holds an Activity. Later calls ignore their argument.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context.getApplicationContext());

        return instance;
    }

    /**
     * Creates and obtains a requestQueue object
     *
     * @return requestQueue
     */
    public final RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Adds a request to the pending petitions in requestQueue
     *
     * @param req the request we want to add to the requestQueue
     * @param <T> type of request
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so cancelPendingRequests("onPerformSync") cancels all
        // queued requests together.
        req.setTag("onPerformSync");
        getRequestQueue().add(req);
    }

    /**
     * Cancels the petitions of the requestQueue that carry the given tag
     *
     * @param tag refers to the tag we set to every request in setTag() method
     */
    public void cancelPendingRequests(Object tag) {
        // getRequestQueue creates the queue when it is missing, so this check always passes.
        if (getRequestQueue() != null) {
            getRequestQueue().cancelAll(tag);
        }
    }

}

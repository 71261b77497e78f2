/*
 * Holds one Volley request queue for the whole app, created on first use and shared by every
 * caller of getInstance.
 */
package com.example.pmis_cobra_mobile.Common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**One request queue for the clamp status watch*/
public class ClampListeningManager {

    private static ClampListeningManager instance;
    private RequestQueue requestQueue;
    private final Context context;

    private ClampListeningManager(Context context) {
        // Keeps the application context so the static instance never holds an activity after it is
        // gone.
        this.context = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }

    public static synchronized ClampListeningManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClampListeningManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Queues the request; Volley runs it and delivers the response on the main thread.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}

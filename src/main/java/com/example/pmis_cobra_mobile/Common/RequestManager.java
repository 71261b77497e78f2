/*
 * Sends JSON requests through Volley and reports each outcome to one IRequestManager callback as a
 * string. Every getInstance call builds a new manager holding the given context and callback. The
 * Volley queue is static, created on first use from the application context, and shared by all
 * managers. postRequest and postRequestReport turn every failure into a JSON body with status
 * OTHER and a details.message, so callers parse errors on the same path as server replies.
 * listenRequest maps fewer error kinds, and getRequest forwards the raw error message.
 */
package com.example.pmis_cobra_mobile.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class RequestManager {

    /**
     * Holds the most recently built manager; each getInstance call replaces it instead of reusing
     * it.
     */
    private static RequestManager instance;
    /**
     * Static, so one Volley queue serves every manager; the constructors assign it through this,
     * which still writes this one shared field.
     */
    private static RequestQueue requestQueue;
    /**
     * getRequestQueue reads it for the application context, and the post error handlers use it to
     * query connectivity.
     */
    private Context context;
    private ImageLoader profilePic;
    /**
     * Receives every reply and error; it is null for managers from the one-argument getInstance,
     * so the request methods need the two-argument form.
     */
    private IRequestManager iRequestManager;

    /**
     * Stores the context before getRequestQueue needs it and stores the callback before any
     * request can be issued.
     */
    private RequestManager(Context context, IRequestManager iRequestManager){
        this.context = context;
        this.iRequestManager = iRequestManager;
        this.requestQueue = getRequestQueue();

        profilePic = new ImageLoader(this.requestQueue, new ImageLoader.ImageCache() {
            private LruCache<String, Bitmap> cache = new LruCache<>(10);
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

        });
    }

    private RequestManager(Context context){
        this.context = context;
        this.requestQueue = getRequestQueue();

        profilePic = new ImageLoader(this.requestQueue, new ImageLoader.ImageCache() {
            private LruCache<String, Bitmap> cache = new LruCache<>(10);
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Builds a new manager on every call; synchronized only serializes the writes to instance,
     * while the queue underneath is reused.
     */
    public static synchronized RequestManager getInstance(Context context){
        instance = new RequestManager(context);
        return instance;
    }

    public static synchronized RequestManager getInstance(Context context, IRequestManager iRequestManager) {
        instance = new RequestManager(context, iRequestManager);
        return instance;
    }

    /**
     * Creates the queue once per process; using the application context keeps the queue from
     * holding on to the calling activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Adds to the shared queue; Volley delivers results on the main thread, where the callback can
     * touch views.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * GETs url and passes the JSON reply as text; on failure the callback gets error.getMessage(),
     * which is not the status JSON that the post methods produce.
     */
    public void getRequest(String url){
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        iRequestManager.onResponse(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                iRequestManager.onResponse(error.getMessage());
            }
        });
        addToRequestQueue(getRequest);
    }

    /**
     * POSTs params as the JSON body. A reply is passed on unchanged, and every failure becomes a
     * status OTHER JSON string, so the callback always receives text it can parse.
     */
    public void postRequest(JSONObject params, String url){
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> iRequestManager.onResponse(response.toString()),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The first matching branch wins. Volley's NoConnectionError is a kind of
                        // NetworkError, so testing it first gives it the more specific messages
                        // below.
                        if (error instanceof NoConnectionError) {
                            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = null;
                            if (cm != null) {
                                activeNetwork = cm.getActiveNetworkInfo();
                            }
                            // An active network means the device is online but the server could
                            // not be reached; no active network means the device itself is
                            // offline.
                            if (activeNetwork!=null && activeNetwork.isConnectedOrConnecting()){
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server is not connected to internet.\"}}");
                            }else{
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"No internet connection\"}}");
                            }
                        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                || error.getCause() instanceof ConnectTimeoutException
                                || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("Connection timed out"))) {
                            // Reached by a TimeoutError or by a timeout, socket or "Connection
                            // timed out" cause, so such causes never fall through to the network
                            // branch.
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Connection timeout\"}}");
                        } else if (error instanceof AuthFailureError) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Authentication failure\"}}");
                        } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                            // Volley raises ServerError for error status codes such as 500; it is
                            // checked both directly and as a cause.
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server error\"}}");
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("connection"))) {
                            // Catches other network failures, including causes whose message
                            // contains the lowercase word "connection".
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Network error\"}}");
                        } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException) {
                            // The reply could not be read as expected, for example a body that is
                            // not JSON, or a parser raised one of the listed causes.
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Wrong api or resource call / response\"}}");
                        } else if (error.getCause() instanceof OutOfMemoryError) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Out Of Memory\"}}");
                        } else if (error.getCause() instanceof MalformedURLException) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Bad Request\"}}");
                        } else {
                            // Fallback, so the callback still hears about an error that matches no
                            // earlier branch.
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"An unknown error occurred.\"}}");
                        }
                    }
                });
        // 3000 ms timeout with one retry; with the default backoff multiplier of 1, the retry
        // allows 3000 + 3000 × 1 = 6000 ms, about 9 s in total before failure is reported.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(postRequest);
    }

    /**
     * Same request and error mapping as postRequest; only the retry policy differs.
     */
    public void postRequestReport(JSONObject params, String url){
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> iRequestManager.onResponse(response.toString()),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = null;
                            if (cm != null) {
                                activeNetwork = cm.getActiveNetworkInfo();
                            }
                            if (activeNetwork!=null && activeNetwork.isConnectedOrConnecting()){
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server is not connected to internet.\"}}");
                            }else{
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"No internet connection\"}}");
                            }
                        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                || error.getCause() instanceof ConnectTimeoutException
                                || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("Connection timed out"))) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Connection timeout\"}}");
                        } else if (error instanceof AuthFailureError) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Authentication failure\"}}");
                        } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server error\"}}");
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("connection"))) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Network error\"}}");
                        } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Wrong api or resource call / response\"}}");
                        } else if (error.getCause() instanceof OutOfMemoryError) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Out Of Memory\"}}");
                        } else if (error.getCause() instanceof MalformedURLException) {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Bad Request\"}}");
                        } else {
                            iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"An unknown error occurred.\"}}");
                        }
                    }
                });
        // 20000 ms for the first attempt and 40000 ms for the single retry, so failure is reported
        // after roughly a minute.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(postRequest);
    }

    /**
     * POSTs like postRequest but classifies errors by type only, ignoring causes and skipping the
     * connectivity check; unmatched errors pass error.getMessage() instead of status JSON.
     */
    public void listenRequest(JSONObject params, String url){
        JsonObjectRequest listenRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        iRequestManager.onResponse(response.toString());
                    }
                }, error -> {
                    // NoConnectionError is tested before NetworkError for the same reason as in
                    // postRequest.
                    if (error instanceof NoConnectionError) {
                        iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"No internet connection\"}}");
                    } else if (error instanceof TimeoutError) {
                        iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Connection timeout\"}}");
                    } else if (error instanceof AuthFailureError) {
                        iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Authentication failure\"}}");
                    } else if (error instanceof ServerError) {
                        iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server error\"}}");
                    } else if (error instanceof NetworkError) {
                        iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Network error\"}}");
                    } else if (error instanceof ParseError) {
                        iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Wrong api or resource call / response\"}}");
                    }else {
                        iRequestManager.onResponse(error.getMessage());
                    }
                });
        // Same 3000 ms, one-retry policy as postRequest.
        listenRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(listenRequest);
    }
}

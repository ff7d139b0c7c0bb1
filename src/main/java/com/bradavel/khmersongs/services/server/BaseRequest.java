/*
 * Base for the form-style API calls. A subclass names its service and fills params, and execute
 * sends one StringRequest to ServerUtils.SERVER plus that name on a queue shared by all instances.
 * The reply text or error goes to the ResponseCallback set with setOnResponseCallback; with none
 * set, the result is dropped. fillParams runs only when Volley asks for the params.
 */
package com.bradavel.khmersongs.services.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {

    private Context mContext;
    /**
     * Static, so every BaseRequest instance shares one queue; it is a different field from the
     * queue in BaseServiceRequest.
     */
    private static RequestQueue mQueue;
    private ResponseCallback mCallback;

    public BaseRequest(Context context) {
        mContext = context;
    }

    private String gerServerUrl(){
        Log.i("server", ServerUtils.SERVER + getServiceName());
        return ServerUtils.SERVER + getServiceName();
    }

    protected abstract String getServiceName();

    protected abstract void fillParams(Map<String, String> params);

    /**
     * Creates the queue lazily, once for the app, so every request object adds to the same Volley
     * queue and its threads.
     */
    private RequestQueue getRequestQueue() {
        if(mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mQueue;
    }

    public void execute() {

        StringRequest req = new StringRequest(getMethod(), gerServerUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mCallback != null) {
                            mCallback.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mCallback != null) {
                    try {
                        // An exception thrown by the callback while it handles an error is caught
                        // and swallowed here.
                        mCallback.onError(error);
                    } catch (Exception ex) {
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                fillParams(params);
                Log.i("server", params.toString());
                return params;
            }

        };

        // A 20000 ms timeout with 0 retries means each request is tried once, and a slow server
        // yields an error after about 20 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);

    }

    /**
     * Defaults to GET. Volley sends getParams as a body only for methods such as POST, so the
     * request classes with fields override this.
     */
    public int getMethod() {
        return Request.Method.GET;
    }

    public void setOnResponseCallback(ResponseCallback callback) {
        this.mCallback = callback;
    }
}

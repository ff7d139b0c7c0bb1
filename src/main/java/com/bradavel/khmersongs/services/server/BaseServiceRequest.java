package com.bradavel.khmersongs.services.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for requests that build their own full URL. For GET the params go into the query string,
 * otherwise they are sent as a form with headers. Responses pass through parseResponse before
 * reaching the callback.
 */
public abstract class BaseServiceRequest<T> implements Response.ErrorListener,
        Response.Listener<String> {
    private Context mContext;
    private static RequestQueue mRequestQueue;

    private Map<String, String> mHeader;

    private StringRequest mRequest;

    private OnResponseCallback<T> mOnResponseCallback;

    public BaseServiceRequest(Context context) {
        this.mContext = context;
        // One queue for the app, made by the first instance and shared by the others.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
    }

    protected abstract String getServiceName();

    protected void fillParams(Map<String, String> data) {
    }

    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    /**
     * Prepare params for url request Ex: http://example.com/some/url/action
     * ?ver=1&dev_id="test_device_id" This method is prepare
     * "?ver=1&dev_id="test_device_id" part.
     *
     * @return the query string, or an empty string when there are no params
     */
    private String prepareParams() {
        Map<String, String> params = new HashMap<String, String>();
        fillParams(params);
        String queryString = "";

        if (!params.isEmpty()) {
            // Each name and value is URL-encoded. For example, {a=1, b=x y} becomes ?a=1&b=x%20y.
            Uri.Builder query = new Uri.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.appendQueryParameter(param.getKey(), param.getValue());
            }
            queryString = query.build().toString();
        }
        return queryString;
    }

    /**
     * Override this method if you want to do some special way with response
     * data. The method will return response data from server. (Optional)
     *
     * @param response : response data from server
     * @return the parsed response
     */
    protected T parseResponse(String response) {
        // This is an unchecked cast, so a subclass whose T is not String must override this
        // method.
        return (T) response;
    }

    protected void fillHeaders(Map<String, String> params) {

    }

    public void execute() {
        // prepareParams and fillParams run again when the request is built, so fillParams should
        // be free of side effects.
        Log.i("URL", getServiceName() + prepareParams());
        if (getRequestMethod() == Request.Method.GET) {
            mRequest = new StringRequest(getRequestMethod(), getServiceName()
                    + prepareParams(), this, this);
            mRequestQueue.add(mRequest);
        } else {
            mRequest = new StringRequest(getRequestMethod(), getServiceName(),
                    this, this) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    fillParams(params);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // If a map was given through setHeader, it is reused and fillHeaders adds to
                    // it on every call.
                    if (mHeader == null) {
                        mHeader = new HashMap<String, String>();
                    }

                    // Do fill headers
                    fillHeaders(mHeader);
                    return mHeader;
                }
            };
            mRequestQueue.add(mRequest);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mOnResponseCallback != null) {
            mOnResponseCallback.onResponseError(error);
        }
    }

    @Override
    public void onResponse(String response) {
        if (mOnResponseCallback != null) {
            mOnResponseCallback.onResponseSuccess(parseResponse(response));
        }
    }

    public void setHeader(Map<String, String> header) {
        this.mHeader = header;
    }

    public void setOnResponseCallback(OnResponseCallback<T> callback) {
        this.mOnResponseCallback = callback;
    }
}

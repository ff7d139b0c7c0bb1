/*
 * Builds a POST request for the "getsingerbyid" service that sends the value given to setKey under
 * the parameter name "key".
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetMusicBySingerId extends BaseRequest{
    private static final String fun_name = "getsingerbyid";



    private String key;

    public RequestGetMusicBySingerId(Context context) {
        super(context);

    }

    @Override
    protected String getServiceName() {
        return fun_name;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // If setKey was never called, the field is still null and that null is what goes into the
        // map.
        params.put("key",key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

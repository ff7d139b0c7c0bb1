/*
 * Builds a POST request for the "showhideads" service that adds no parameters, so the service name
 * and method are all that set it apart.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetDisplayAdsStatus extends BaseRequest {
    private static final String fun_name = "showhideads";


    public RequestGetDisplayAdsStatus(Context context) {
        super(context);
    }

    @Override
    protected String getServiceName() {
        return fun_name;
    }

    /**
     * Adds nothing, so the map holds only what it had before this call.
     */
    @Override
    protected void fillParams(Map<String, String> params) {

    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

}

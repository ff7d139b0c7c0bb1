/*
 * Builds a POST request for the "showhidesmartads" service that adds no parameters, so only its
 * service name sets it apart from the plain ads request.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetDisplaySmartAdsStatus  extends BaseRequest {
    private static final String fun_name = "showhidesmartads";




    public RequestGetDisplaySmartAdsStatus(Context context) {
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

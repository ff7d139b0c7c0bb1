/*
 * Builds a POST request for the "getchannels" service with limit and offset paging values. Callers
 * set both as strings before sending, and fillParams copies them into the parameter map unchanged.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetChannel extends BaseRequest {


    private static final String fun_name = "getchannels";

    /**
     * These are strings rather than ints, so no default of 0 applies and an unset field stays
     * null.
     */
    private String limit;
    private String offset;

    public RequestGetChannel(Context context) {
        super(context);

    }

    @Override
    protected String getServiceName() {
        return fun_name;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // No parsing or checking happens here: "10" and "20" are sent exactly as given, and a
        // missing value is put as null.
        params.put("limit", limit);
        params.put("offset", offset);
    }

    public String getLimit() {
        return limit;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    public String getOffset() {
        return offset;
    }


    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}

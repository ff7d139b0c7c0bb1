/*
 * Builds a POST request for the "getkhmermusicpopular" service with limit and offset paging
 * values. Callers set both as strings before sending, and fillParams copies them into the
 * parameter map as they are.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetPopularMusic extends BaseRequest{
    
    private static final String fun_name = "getkhmermusicpopular";


    /**
     * These are strings rather than ints, so an unset field stays null instead of 0.
     */
    private String limit;
    private String offset;

    public RequestGetPopularMusic(Context context) {
        super(context);

    }

    @Override
    protected String getServiceName() {
        return fun_name;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // Values go out unchanged: a limit of "10" and an offset of "0" put those two strings in
        // the map, and a missing one is put as null.
        params.put("limit",limit);
        params.put("offset",offset);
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

/*
 * Builds a paged POST request for the "newmusic" service by overriding the BaseRequest service
 * name, parameter filler and HTTP method. Callers set page and limit first, and fillParams then
 * reads them back through the getters.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class MusicRequest extends BaseRequest {
    private static final String fun_name = "newmusic";

    private int page;
    private int limit;

    public MusicRequest(Context context) {
        super(context);
    }


    /**
     * Static, so the service name can be read without creating a request.
     */
    public static String getFun_name() {
        return fun_name;
    }

    @Override
    protected String getServiceName() {
        return fun_name;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // Both fields are ints that default to 0, so an unset page is sent as "0". A page of 2
        // with a limit of 20 puts "2" and "20" into the map.
        params.put("page", "" + getPage());
        params.put("limit", "" + getLimit());
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public int getMethod() {
        // Every request class in this package returns Request.Method.POST here.
        return Request.Method.POST;
    }

    public int getPage() {
        return page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

}

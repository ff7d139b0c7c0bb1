/*
 * Sends a search term to the "searchmusic" service as a POST form field through BaseRequest. Call
 * setSearch before execute, because fillParams reads the field only when Volley builds the body.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetSearchMusic extends BaseRequest {
	private static final String fun_name = "searchmusic";

    private String search;

	public RequestGetSearchMusic(Context context) {
		super(context);
	}

	@Override
	protected String getServiceName() {
		return fun_name;
	}

	@Override
	protected void fillParams(Map<String, String> data) {
		// The value is null if setSearch was never called.
		data.put("search", search);
	}
    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}

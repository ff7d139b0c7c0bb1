/*
 * Fetches a page of wedding music from the "getkhmerweddingmusic" service. setLimit and setOffset
 * store strings, and when execute runs, BaseRequest POSTs them as form fields to
 * ServerUtils.SERVER plus the service name and passes the reply text to the callback.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetWeddingMusic extends BaseRequest {
	private static final String fun_name = "getkhmerweddingmusic";

    private String limit;
    private String offset;

	public RequestGetWeddingMusic(Context context) {
		super(context);
	}

	@Override
	protected String getServiceName() {
		return fun_name;
	}

	@Override
	protected void fillParams(Map<String, String> data) {
        // Values go out as set, unvalidated, so set both before execute.
        data.put("limit", limit);
		data.put("offset", offset);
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

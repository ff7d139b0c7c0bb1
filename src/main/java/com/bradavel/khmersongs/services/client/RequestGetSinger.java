/*
 * Requests one page of singers from the "singers" service by POSTing limit and offset through
 * BaseRequest. BaseRequest appends the service name to the server base URL and hands the raw reply
 * text to the ResponseCallback.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestGetSinger extends BaseRequest {
	private static final String fun_name = "singers";

    private String limit;
    private String offset;

	public RequestGetSinger(Context context) {
		super(context);
	}

	@Override
	protected String getServiceName() {
		return fun_name;
	}

	@Override
	protected void fillParams(Map<String, String> data) {
        // Both values are sent as the strings the caller set, with no check or conversion here, so
        // set them before execute.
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

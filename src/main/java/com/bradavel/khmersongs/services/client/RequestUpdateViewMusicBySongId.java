/*
 * Posts a viewCount field to the "updateview" service through BaseRequest. Only the count string
 * the caller set is sent; no song ID goes with it.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestUpdateViewMusicBySongId extends BaseRequest {
	private static final String fun_name = "updateview";

    private String viewCount;

	public RequestUpdateViewMusicBySongId(Context context) {
		super(context);
	}

	@Override
	protected String getServiceName() {
		return fun_name;
	}

	@Override
	protected void fillParams(Map<String, String> data) {
        // The value is passed as set, and is null if setViewCount was never called.
        data.put("viewCount", viewCount);
	}

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}

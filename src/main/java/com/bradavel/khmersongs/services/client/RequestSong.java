/*
 * Submits a song request to the "requestsong" service. The caller sets the title, singer name and
 * description, and execute in BaseRequest POSTs them as form fields and hands the reply text to
 * the registered ResponseCallback.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestSong extends BaseRequest {
	private static final String fun_name = "requestsong";

    private String music_title;
    private String singer_name;
    private String description;

	public RequestSong(Context context) {
		super(context);
	}

	@Override
	protected String getServiceName() {
		return fun_name;
	}

	@Override
	protected void fillParams(Map<String, String> data) {
        // The getters are read when Volley asks for the body, not when execute is called, so set
        // all three fields first. Any field left unset is null.
        data.put("music_title", getMusic_title());
		data.put("singer_name", getSinger_name());
        data.put("description", getDescription());
	}

    public String getDescription() {
        return description;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    public String getMusic_title() {
        return music_title;
    }

    public String getSinger_name() {
        return singer_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMusic_title(String music_title) {
        this.music_title = music_title;
    }

    public void setSinger_name(String singer_name) {
        this.singer_name = singer_name;
    }
}

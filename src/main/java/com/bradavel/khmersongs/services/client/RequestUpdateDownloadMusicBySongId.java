/*
 * Reports a download of one song to the "updatedownload" service by POSTing its song_id through
 * BaseRequest. Set the ID before execute, and read the outcome as raw text in the
 * ResponseCallback.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;

import com.android.volley.Request;
import com.bradavel.khmersongs.services.server.BaseRequest;

import java.util.Map;

public class RequestUpdateDownloadMusicBySongId extends BaseRequest {
	private static final String fun_name = "updatedownload";

    private String song_id;

	public RequestUpdateDownloadMusicBySongId(Context context) {
		super(context);
	}

	@Override
	protected String getServiceName() {
		return fun_name;
	}

	@Override
	protected void fillParams(Map<String, String> data) {
        // There is no check here, and the ID is null when fillParams runs if it was never set.
        data.put("song_id", getSong_id());
	}

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }
}

/*
 * Fetches video info for one video ID from the get_video_info endpoint and turns the form-encoded
 * reply into JSON with status, token, reason, statusCode and a videos array. BaseServiceRequest
 * builds the URL from getServiceName plus a query string made by fillParams. The reply text then
 * goes through parseResponse, parseVideoInfo and format before the callback receives it. Set the
 * video ID and format before execute.
 */
package com.bradavel.khmersongs.services.client;

import android.content.Context;
import android.text.TextUtils;

import com.bradavel.khmersongs.services.server.BaseServiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestGetYoutube extends BaseServiceRequest {
    private static final String scheme = "http";
    private static final String host = System.getProperty("khmersongs.youtube", "www.youtube.com") + "/get_video_info";

    private String videoId;
    private int format;

    public RequestGetYoutube(Context context) {
        super(context);
    }

    @Override
    protected String getServiceName() {
        return "http://" + host;
    }

    private static final Pattern commaPattern = Pattern.compile(",");

    protected JSONObject parseVideoInfo(String videoInfo) {
        return format(videoInfo);
    }

    private JSONObject format(String videoInfo) {
        JSONObject responseResult = new JSONObject();
        try {
            JSONArray videosArray = new JSONArray();
            // A reply part with no '=' throws out of toHashMap and lands in the outer catch, which
            // returns an empty JSONObject.
            HashMap<String, String> videoQuery = toHashMap(videoInfo);
            String token = "";
            if (videoQuery.containsKey("token")) {
                token = videoQuery.get("token");
            }
            String reason = "";
            if (videoQuery.containsKey("reason")) {
                reason = videoQuery.get("reason");
            }
            try {
                JSONObject mp4Video = new JSONObject();
                // When hlsvp is present, one entry (already decoded by toHashMap) is added and the
                // stream map is ignored.
                if (!TextUtils.isEmpty(videoQuery.get("hlsvp"))) {
                    mp4Video.put("url", videoQuery.get("hlsvp"));
                    videosArray.put(mp4Video);
                } else {
                    // Each comma-separated entry is one stream, itself form-encoded. If the map
                    // key is missing, split receives null and throws, and the inner catch leaves
                    // videos empty while status, token and reason are still filled in.
                    String[] mp4VideoParts = commaPattern.split(videoQuery.get("url_encoded_fmt_stream_map"));
                    for (String mp4VideoPart : mp4VideoParts) {
                        HashMap<String, String> videoPart = toHashMap(mp4VideoPart);
                        // Duplicates are found by text: the JSON of the streams kept so far, with
                        // spaces removed, is searched for "quality":"<value>". With two hd720
                        // entries, only the first is kept.
                        String existQuality = videosArray.toString().replaceAll(" ", "").trim();
                        String quality = String.format("\"quality\":\"%s\"", videoPart.get("quality"));
                        // Skip 3D streams and qualities already added
                        if (videoPart.get("stereo3d") != null || existQuality.contains(quality)) {
                        } else {
                            // The top-level token is added to each stream URL as a t parameter. A
                            // stream with no url becomes "null&t=..." because of string
                            // concatenation.
                            videoPart.put("url", videoPart.get("url") + "&t=" + token);

                            JSONObject json = new JSONObject();
                            Set<String> keysets = videoPart.keySet();
                            for (String key : keysets) {
                                json.put(key, videoPart.get(key));
                            }

                            videosArray.put(json);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            responseResult.put("status", videoQuery.get("status"));
            responseResult.put("token", token);
            responseResult.put("reason", reason);
            // statusCode is always "0", whatever status holds. When status is absent, put with a
            // null value leaves that key out.
            responseResult.put("statusCode", "0");
            responseResult.put("videos", videosArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    private HashMap<String, String> toHashMap(String input) {
        HashMap<String, String> map = new HashMap<String, String>();
        String[] parts = input.split("&");
        for (String part : parts) {
            String[] pair = part.split("=", 2);
            try {
                // Keys are not decoded, and values are URL-decoded as UTF-8. The split limit of 2
                // keeps later '=' signs in the value, so "a=b=c" maps a to "b=c", and with a
                // repeated key the last one wins.
                map.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    protected void fillParams(Map data) {
        data.put("video_id", getVideoId());
        // These fixed parameters go with every request. fmt is the decimal text of format, which
        // is 0 if setFormat was never called.
        data.put("el", "detailpage");
        data.put("asv", "3");
        data.put("hl", "en_US");
        data.put("sts", "16136");
        data.put("fmt", "" + getFormat());
    }

    @Override
    protected Object parseResponse(String response) {
        return parseVideoInfo(response);

    }

    @Override
    protected void fillHeaders(Map data) {
        data.put("User-Agent", System.getProperty("http.agent"));
        data.put("Cookie", "VISITOR_INFO1_LIVE=OnI4GL_xVRM; PREF=f1=50000000&amp;fv=11.7.700");
    }


    public int getFormat() {
        return format;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}

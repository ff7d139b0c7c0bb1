/*
 * Receives BaseRequest results: the raw reply text on success, or the Volley error.
 */
package com.bradavel.khmersongs.services.server;

import com.android.volley.VolleyError;

public abstract class ResponseCallback {
    public abstract void onSuccess(String data);

    public abstract void onError(VolleyError error);
}

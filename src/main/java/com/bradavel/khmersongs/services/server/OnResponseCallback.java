package com.bradavel.khmersongs.services.server;

/**
 * Callback for BaseServiceRequest. Only success is abstract, and the default on error prints the
 * stack trace.
 */
public abstract class OnResponseCallback<T> {
    
    /**
     * on response success from server
     * 
     * @param data : Data from response object
     */
    public abstract void onResponseSuccess(T data);
    
    /**
     * handling on error response or response value is wrong
     * 
     * @param err the error that occurred
     */
    public void onResponseError(Exception err) {
        err.printStackTrace();
    }

}

package com.base.networkmodule.callback;

import com.base.networkmodule.g.ResponseCallback;

/**
 * One request of a screen: where its result goes and how the screen shows it.
 */
public class ApiCallback {

    /** Receives the response or the error. */
    public ResponseCallback callback;

    /** Shows the loading dialog while the request runs. */
    public boolean showLoading;

    /** Shows the screen's loading state while the request runs. */
    public boolean showLoadStart;

    /** Delivers the cached response first, then asks the server again. */
    public boolean useCache;

    /** Turns a server error into the screen's error state. */
    public boolean notifyErrorState;

    /** Appended to the response class's name to form the cache key. */
    public String cacheKeySuffix;

    public ApiCallback(boolean showLoading, boolean useCache, ResponseCallback callback) {
        this.showLoading = showLoading;
        this.useCache = useCache;
        this.callback = callback;
    }
}

package com.base.basemodule.activity;

import com.base.networkmodule.callback.ApiCallback;

import java.util.Map;

/**
 * Sends a request for a screen; the base activity does it and its fragments hand theirs to it.
 */
public interface RequestListener {
    void onRequest(int method, String url, Map<String, Object> params, Class mClass, ApiCallback callback);
}

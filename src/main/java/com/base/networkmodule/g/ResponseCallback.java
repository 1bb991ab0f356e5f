package com.base.networkmodule.g;

import com.android.volley.Response;

/**
 * 网络请求回调
 */

public interface ResponseCallback<T> extends Response.ErrorListener, Response.Listener<T> {
    void onResult(T response, String cacheKey, ResponseCallback<T> callback);
}

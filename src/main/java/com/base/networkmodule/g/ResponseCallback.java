package com.base.networkmodule.g;

import com.android.volley.Response;

/**
 * 网络请求回调
 *
 * The request layer hands a parsed response to onSuccess. Callers name that callback onSuccess,
 * onResult, onDataReceived or onResponse(response, key, callback): each one by default passes the
 * call on to the next, ending at onResponse(response), so a callback overrides the one it names.
 */
public interface ResponseCallback<T> extends Response.ErrorListener, Response.Listener<T> {

    default void onSuccess(T response, String cacheKey, ResponseCallback<T> callback) {
        onResult(response, cacheKey, callback);
    }

    default void onResult(T response, String cacheKey, ResponseCallback<T> callback) {
        onDataReceived(response, cacheKey, callback);
    }

    default void onDataReceived(T response, String cacheKey, ResponseCallback<T> callback) {
        onResponse(response, cacheKey, callback);
    }

    default void onResponse(T response, String cacheKey, ResponseCallback<T> callback) {
        onResponse(response);
    }

    @Override
    default void onResponse(T response) {
    }
}

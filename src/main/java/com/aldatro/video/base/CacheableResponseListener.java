/*
 * Base network callback that forwards each result to the callback it is given, then marks
 * BaseResponse results as cached and stores them in DataCache under the request's cache key.
 * Server message errors become toasts posted through ExecutorManager.
 */
package com.aldatro.video.base;

import android.text.TextUtils;

import base.toast.ToastUtils;

import com.android.volley.VolleyError;
import com.base.basemodule.cache.DataCache;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.ExecutorManager;
import com.base.networkmodule.request.ServerMessageError;

public abstract class CacheableResponseListener<T> implements ResponseCallback<T> {
    @Override
    public void onResponse(T response) {

    }

    public void showMessage(String message) {
        // Null or empty messages show no toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ExecutorManager.getInstance().post(() -> {
            ToastUtils.show(message);
        });
    }

    /**
     * The last of the names the request layer calls a result by (onSuccess, onResult, onDataReceived, this), so
     * a subclass that overrides any of them is reached first.
     */
    @Override
    public void onResponse(T response, String cacheKey, ResponseCallback<T> callback) {
        // The callback runs before setCache(true), so it receives the response unmarked; the same
        // object is then stored, so later cache reads see the flag.
        callback.onResponse(response);
        if (response instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) response;
            baseResponse.setCache(true);
            DataCache.getInstance().put(cacheKey, baseResponse);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Other VolleyError types are dropped without any message.
        if (error instanceof ServerMessageError) {
            showMessage(((ServerMessageError) error).getMessage());
        }
    }
}

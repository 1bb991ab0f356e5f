package com.base.networkmodule.interceptor;

import androidx.annotation.NonNull;

import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.RequestManager;

import f.d0;
import f.f0;
import f.y;

import java.io.IOException;

public class RetryInterceptor<T> implements y {
    private String cacheKey;
    private Class<T> responseClass;
    private ResponseCallback<T> cache;

    public RetryInterceptor(Class<T> cls, String cacheKey, ResponseCallback<T> cache) {
        this.responseClass = cls;
        this.cacheKey = cacheKey;
        this.cache = cache;
    }

    @NonNull
    @Override
    public f0 intercept(@NonNull y.a_2 chain) throws IOException {
        d0 request = chain.request();
        f0 originalResponse = chain.a(request);
        int code = originalResponse.w();
        if (code >= 500 || code == 404) {
            try {
                RequestManager.getInstance().retryRequest(chain.call().request(), responseClass, cacheKey, cache);
            } catch (Exception e) {
                throw new IOException();
            }
        }
        return originalResponse;
    }
}

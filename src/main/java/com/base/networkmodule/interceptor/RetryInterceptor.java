package com.base.networkmodule.interceptor;

import androidx.annotation.NonNull;

import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.RequestManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class RetryInterceptor<T> implements Interceptor {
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
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);
        int code = originalResponse.code();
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

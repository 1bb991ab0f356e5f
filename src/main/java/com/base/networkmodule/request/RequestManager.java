/*
 * Sends GET requests, or POST requests with an RSA-encrypted body, through a new OkHttp client for
 * each call. It decrypts each response with AesUtil, maps it with Gson to the caller's class and
 * hands the result or error to a ResponseCallback through ExecutorManager. request() picks the
 * method, enqueues the call and files it in pendingCalls under handleMethod, or under the URL when
 * handleMethod is empty, so cancel and cancelAll can reach it. The shared callback removes
 * finished calls from that map. On timeouts and socket-level failures a request is re-sent to the
 * address from DeviceInfo.getPushId(), keeping its path and query.
 */
package com.base.networkmodule.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.AesUtil;
import com.base.networkmodule.BitCodec;
import com.base.networkmodule.RsaUtil;
import com.base.networkmodule.g.ResponseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Network request class. Manages request construction,
 * cancellation, serialization and deserialization
 *
 * 请求管理类，负责构建请求对象，取消请求，序列化和反序列化请求
 */
public class RequestManager {
    private static final String TAG = "";

    /**
     * Calls in flight, keyed by handleMethod or URL. The map is concurrent because OkHttp callback
     * threads remove entries while callers add and cancel calls from other threads.
     */
    private ConcurrentHashMap<String, Call> pendingCalls = new ConcurrentHashMap<>();

    /**
     * The holder class defers creating the single instance until getInstance() first touches it,
     * and JVM class initialisation makes that creation happen once.
     */
    private static final class SingletonHolder {
        static final RequestManager instance = new RequestManager();
    }

    public static RequestManager getInstance() {
        return SingletonHolder.instance;
    }

    private RequestManager() {
    }

    /**
     * Only timeout, unknown host, unknown service and socket exceptions qualify for retry. Any
     * other IOException, including the one a cancelled call reports, goes straight to the error
     * callback.
     */
    private boolean shouldRetry(@NonNull Call call, @NonNull IOException e) {
        if (e instanceof SocketTimeoutException ||
                e instanceof ConnectTimeoutException ||
                e instanceof UnknownHostException ||
                e instanceof UnknownServiceException ||
                e instanceof SocketException) {
            String url = call.request().url().url().toString();
            // A URL that already contains the getPushId() string is not retried, so a failure on
            // the fallback address ends the chain instead of being sent again.
            return !url.contains(DeviceInfo.getPushId());
        }
        return false;
    }

    private <T> Callback createCallback(Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {

        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                try {
                    // A retry enqueues a new call whose own callback reports to the same
                    // ResponseCallback, so this callback stays silent in that branch.
                    if (shouldRetry(call, e)) {
                        retryRequest(call.request(), responseClass, handleMethod, callback);
                    } else {
                        ExecutorManager.getInstance().post(() -> {
                            if (callback != null) {
                                callback.onErrorResponse(new VolleyError(e));
                            }
                        });
                    }
                    LogUtils.error(TAG, e.getMessage() + "" + call.request().url().url());
                    // If retryRequest throws, for example because getPushId() is not a valid URL,
                    // this removal is skipped and the catch below reports the original
                    // IOException.
                    removeCall(call);
                } catch (Exception e1) {
                    LogUtils.exception(TAG, e1);
                    ExecutorManager.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onErrorResponse(new VolleyError(e));
                        }
                    });
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // The call is removed first, so its entry goes away whatever the parsing below
                    // does.
                    removeCall(call);
                    if (callback != null) {
                        ResponseBody responseBody;
                        // When the response has no body, the callback is never invoked for it.
                        if ((responseBody = response.body()) != null) {
                            String responseStr = responseBody.string();
                            // The whole body is AES-decrypted with the default key and must decode
                            // to a JSON object. A failure in either step lands in the catch and is
                            // reported as a VolleyError.
                            JSONObject obj = new JSONObject(AesUtil.decryptWithDefaultKey(responseStr));
                            String json = obj.toString();

                            LogUtils.info(TAG, json);
                            //错误码处理
                            if (response.code() == 406) {
                                String message = obj.getString("desc");
                                if (!StringUtils2.isEmpty(message)) {
                                    ExecutorManager.getInstance().post(() -> callback.onErrorResponse(new ServerMessageError(message)));
                                    return;
                                }
                            }
                            T responseObject = new com.google.gson.Gson().fromJson(json.trim(), responseClass);
                            // The tag passed to onSuccess is the class simple name plus
                            // handleMethod. For example, UserInfo with "Login" gives
                            // "UserInfoLogin", and just "UserInfo" when handleMethod is empty.
                            ExecutorManager.getInstance().post(() -> callback.onSuccess(responseObject, responseClass.getSimpleName() + (TextUtils.isEmpty(handleMethod) ? "" : handleMethod), callback));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    ExecutorManager.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onErrorResponse(new VolleyError(e));
                        }
                    });
                }
            }
        };
        return httpCallback;
    }

    private <T> OkHttpClient createHttpClient(Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {
        // Each request builds its own client, and the retry interceptor is bound to this request's
        // class, tag and callback. Interceptors run in the order added, so signing comes before
        // host fallback and retry. The logger sees the resulting headers, and prints them only
        // when LogUtils.isDebug is set.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(new com.base.networkmodule.interceptor.SignatureInterceptor())
                .addInterceptor(new com.base.networkmodule.interceptor.HostFallbackInterceptor())
                .addInterceptor(new com.base.networkmodule.interceptor.RetryInterceptor<>(responseClass, handleMethod, callback))
                .addInterceptor(new HttpLoggingInterceptor(message -> {
                    if (LogUtils.isDebug)
                        LogUtils.info(TAG, message);
                }).setLevel(HttpLoggingInterceptor.Level.HEADERS))
                .build();
        return client;
    }

    public void cancelAll() {
        if (pendingCalls != null && pendingCalls.size() > 0) {
            for (Map.Entry<String, Call> entry : pendingCalls.entrySet()) {
                Call call = entry.getValue();
                if (call != null) {
                    call.cancel();
                }
            }
            // Every in-flight call is cancelled and the map is emptied at once, so the calls'
            // failure callbacks later find nothing to remove.
            pendingCalls.clear();
        }
    }

    /**
     * Despite the name, this cancels only the call stored under key.
     */
    public void cancelAll(String key) {
        cancel(key);
    }

    /**
     * Cancels the call but leaves its entry in pendingCalls. The cancelled call's onFailure
     * removes it through removeCall.
     */
    public void cancel(String key) {
        if (pendingCalls != null && pendingCalls.size() > 0) {
            Call call = pendingCalls.get(key);
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Registering the call for cancellation is left to request(), so calling get directly returns
     * a call that cancel cannot reach.
     */
    public <T> Call get(String url, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {

        OkHttpClient client = createHttpClient(responseClass, handleMethod, callback);
        final Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(createCallback(responseClass, handleMethod, callback));
        return call;
    }

    public <T> Call post(String url, Map<String, String> params, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) throws Throwable {
        OkHttpClient client = createHttpClient(responseClass, handleMethod, callback);
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        // The body is built only from the "data" entry of params and other entries are ignored. A
        // missing "data" entry throws NullPointerException here, which request() turns into an
        // error callback.
        String json = params.get("data");
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        String rawKey = BitCodec.decodeBits(BitCodec.encodeGroups("".substring(518)));
        // The UTF-8 bytes are encrypted with the RSA public key and sent Base64-encoded as the
        // request body under a JSON media type.
        byte[] encode = RsaUtil.encryptByPublicKey(data, rawKey);

        RequestBody requestBody = RequestBody.create(org.bouncycastle.util.encoders.Base64.toBase64String(encode), mediaType);
        Call call = client.newCall(new Request.Builder().url(url).post(requestBody).build());
        call.enqueue(createCallback(responseClass, handleMethod, callback));
        return call;
    }

    /**
     * method 0 sends GET and 1 sends POST. Any other value enqueues nothing, registers nothing and
     * reports nothing to the callback.
     */
    public <T> void request(int method, String url, Map<String, String> params, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {
        Call call = null;
        try {
            switch (method) {
                case 0:
                    call = get(url, responseClass, handleMethod, callback);
                    break;
                case 1:
                    call = post(url, params, responseClass, handleMethod, callback);
                    break;
            }
            if (call != null) {
                // A second request with the same key replaces the earlier entry, so the earlier
                // call can no longer be cancelled by key.
                String key = TextUtils.isEmpty(handleMethod) ? url : handleMethod;
                pendingCalls.put(key, call);
            }
        } catch (Throwable e) {
            LogUtils.exception(TAG, e);
            ExecutorManager.getInstance().post(() -> {
                if (callback != null) {
                    callback.onErrorResponse(new VolleyError(e));
                }
            });
        }
    }

    /**
     * Scans the map by identity and removes the first entry holding this exact Call. It does
     * nothing when no entry holds it.
     */
    public void removeCall(Call call) {
        for (Map.Entry<String, Call> entry : pendingCalls.entrySet()) {
            if (entry.getValue() == call) {
                pendingCalls.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Copies the failed request, including its method, headers and body, and swaps only its
     * scheme, host and port for those of getPushId(); the path and query stay. The new call is not
     * put into pendingCalls, so cancel and cancelAll do not reach it.
     */
    public <T> void retryRequest(Request request, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) throws Exception {
        Request.Builder builder = request.newBuilder();
        HttpUrl url = request.url();
        URL pushUrlAddress = new URL(DeviceInfo.getPushId());
        HttpUrl newUrl = url.newBuilder()
                .scheme(pushUrlAddress.getProtocol())
                .host(pushUrlAddress.getHost())
                .port(pushUrlAddress.getPort() == -1 ? pushUrlAddress.getDefaultPort() : pushUrlAddress.getPort())
                .build();
        OkHttpClient client = createHttpClient(responseClass, handleMethod, callback);
        Call call = client.newCall(builder.url(newUrl).build());
        call.enqueue(createCallback(responseClass, handleMethod, callback));
    }
}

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

import f.b0;
import f.d0;
import f.e0;
import f.e_2;
import f.f0;
import f.f_2;
import f.g0;
import f.x;
import f.z;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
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

    private HashMap<String, e_2> pendingCalls = new HashMap<>();

    private static final class SingletonHolder {
        static final RequestManager instance = new RequestManager();
    }

    public static RequestManager getInstance() {
        return SingletonHolder.instance;
    }

    private RequestManager() {
    }

    private boolean shouldRetry(@NonNull e_2 call, @NonNull IOException e) {
        if (e instanceof SocketTimeoutException ||
                e instanceof ConnectTimeoutException ||
                e instanceof UnknownHostException ||
                e instanceof UnknownServiceException ||
                e instanceof SocketException) {
            String url = call.request().i().s().toString();
            return !url.contains(DeviceInfo.getPushId());
        }
        return false;
    }

    private <T> f_2 createCallback(Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {

        f_2 f2 = new f_2() {
            @Override
            public void b(@NonNull e_2 call, @NonNull IOException e) {
                try {
                    if (shouldRetry(call, e)) {
                        retryRequest(call.request(), responseClass, handleMethod, callback);
                    } else {
                        ExecutorManager.getInstance().post(() -> {
                            if (callback != null) {
                                callback.onErrorResponse(new VolleyError(e));
                            }
                        });
                    }
                    LogUtils.error(TAG, e.getMessage() + "" + call.request().i().s());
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
            public void a(@NonNull e_2 call, @NonNull f0 response) {
                try {
                    removeCall(call);
                    if (callback != null) {
                        g0 responseBody;
                        if ((responseBody = response.s()) != null) {
                            String responseStr = responseBody.string();
                            JSONObject obj = new JSONObject(AesUtil.decryptWithDefaultKey(responseStr));
                            String json = obj.toString();

                            LogUtils.info(TAG, json);
                            //错误码处理
                            if (response.w() == 406) {
                                String message = obj.getString("desc");
                                if (!StringUtils2.isEmpty(message)) {
                                    ExecutorManager.getInstance().post(() -> callback.onErrorResponse(new ServerMessageError(message)));
                                    return;
                                }
                            }
                            T responseObject = ((b.q.a.a_2) null).a().b().h(json.trim(), responseClass);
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
        return f2;
    }

    private <T> b0 createHttpClient(Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {
        b0.a_2 a = new b0.a_2();
        b0 client = a.e(30L, TimeUnit.SECONDS)
                .Q(30L, TimeUnit.SECONDS)
                .a(new com.base.networkmodule.interceptor.SignatureInterceptor())
                .a(new com.base.networkmodule.interceptor.HostFallbackInterceptor())
                .a(new com.base.networkmodule.interceptor.RetryInterceptor<>(responseClass, handleMethod, callback))
                .a(new f.k0.a_2(message -> {
                    if (LogUtils.isDebug)
                        LogUtils.info(TAG, message);
                }).c(f.k0.a_2.a_3.HEADERS))
                .c();
        return client;
    }

    public void cancelAll() {
        if (pendingCalls != null && pendingCalls.size() > 0) {
            for (Map.Entry<String, e_2> entry : pendingCalls.entrySet()) {
                e_2 call = entry.getValue();
                if (call != null) {
                    call.cancel();
                }
            }
            pendingCalls.clear();
        }
    }

    public void cancel(String key) {
        if (pendingCalls != null && pendingCalls.size() > 0) {
            e_2 call = pendingCalls.get(key);
            if (call != null) {
                call.cancel();
            }
        }
    }

    public <T> e_2 get(String url, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {

        b0 client = createHttpClient(responseClass, handleMethod, callback);
        final e_2 call = client.y(new d0.a_2().p(url).b());
        f_2 f2 = createCallback(responseClass, handleMethod, callback);
        call.a(f2);
        return call;
    }

    public <T> e_2 post(String url, Map<String, String> params, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) throws Throwable {
        b0 client = createHttpClient(responseClass, handleMethod, callback);
        z mediaType = z.f("application/json; charset=utf-8");
        String json = params.get("data");
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        byte[] rawKey = BitCodec.decodeBits(BitCodec.encodeGroups("".substring(518)));
        byte[] encode = RsaUtil.encryptByPublicKey(data, rawKey);

        e0 requestBody = e0.create(b.d.a.a.a.a_2.a(encode, "UTF-8"), mediaType);
        e_2 a = client.y(new d0.a_2().p(url).m(requestBody).b());
        f_2 f2 = createCallback(responseClass, handleMethod, callback);
        a.a(f2);
        return a;
    }

    public <T> void request(int method, String url, Map<String, String> params, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) {
        e_2 call = null;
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
                String key = TextUtils.isEmpty(handleMethod) ? url : handleMethod;
                pendingCalls.put(key, call);
            }
        } catch (Throwable e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void removeCall(e_2 call) {
        for (Map.Entry<String, e_2> entry : pendingCalls.entrySet()) {
            if (entry.getValue() == call) {
                pendingCalls.remove(entry.getKey());
                break;
            }
        }
    }

    public <T> void retryRequest(d0 request, Class<T> responseClass, String handleMethod, ResponseCallback<T> callback) throws Exception {
        d0.a_2 builder = request.h();
        x url = request.i();
        URL pushUrlAddress = new URL(DeviceInfo.getPushId());
        x newUrl = url.j()
                .p(pushUrlAddress.getProtocol())
                .f(pushUrlAddress.getHost())
                .l(pushUrlAddress.getPort())
                .b();
        b0 client = createHttpClient(responseClass, handleMethod, callback);
        e_2 call = client.y(builder.q(newUrl).b());
        f_2 f2 = createCallback(responseClass, handleMethod, callback);
        call.a(f2);
    }
}

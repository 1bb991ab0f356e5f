package com.base.networkmodule.interceptor;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

public class HostFallbackInterceptor implements Interceptor {
    private static final String TAG = "b";
    private static boolean directIpMode = false;


    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        try {
            Request request = chain.request();

            // When the host resolves to a blocked address, all later requests go to a fixed IP
            String host = request.url().host();
            if (!directIpMode && (host.contains(".com") || host.contains(".cn"))) {
                String ip = InetAddress.getByName(host).getHostAddress();
                LogUtils.info(TAG, "DNS lookup resolve address " + ip);
                if (ip != null && (ip.contains("0.0.0.0") || ip.contains("127.0.0.1"))) {
                    directIpMode = true;
                    LogUtils.error(TAG, "Replace host with direct ip ");
                }
            }

            if (directIpMode) {
                HttpUrl origin = request.url();
                URL url = new URL("http://203.0.113.10:80");
                HttpUrl newUrl = origin.newBuilder()
                        .scheme(url.getProtocol())
                        .host(url.getHost())
                        .port(url.getPort())
                        .build();
                request = request.newBuilder()
                        .url(newUrl)
                        .build();
            }

            return chain.proceed(request);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return chain.proceed(chain.request());
    }
}

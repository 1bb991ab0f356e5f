package com.base.networkmodule.interceptor;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;

import f.d0;
import f.f0;
import f.x;
import f.y;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

public class HostFallbackInterceptor implements y {
    private static final String TAG = "b";
    private static boolean directIpMode = false;


    @NonNull
    @Override
    public f0 intercept(@NonNull y.a_2 chain) throws IOException {
        try {
            d0 request = chain.request();

            // When the host resolves to a blocked address, all later requests go to a fixed IP
            String host = request.i().h();
            if (!directIpMode && (host.contains(".com") || host.contains(".cn"))) {
                String ip = InetAddress.getByName(host).getHostAddress();
                LogUtils.info(TAG, "DNS lookup resolve address " + ip);
                if (ip != null && (ip.contains("0.0.0.0") || ip.contains("127.0.0.1"))) {
                    directIpMode = true;
                    LogUtils.error(TAG, "Replace host with direct ip ");
                }
            }

            if (directIpMode) {
                x origin = request.i();
                URL url = new URL("http://203.0.113.10:80");
                x newUrl = origin.j()
                        .p(url.getProtocol())
                        .f(url.getHost())
                        .l(url.getPort())
                        .b();
                request = request.h()
                        .q(newUrl)
                        .b();
            }

            return chain.a(request);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return chain.a(chain.request());
    }
}

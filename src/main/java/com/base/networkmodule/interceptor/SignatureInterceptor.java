package com.base.networkmodule.interceptor;

import android.os.Build;

import androidx.annotation.NonNull;

import com.base.networkmodule.AesUtil;
import com.base.networkmodule.request.DeviceInfo;

import f.d0;
import f.f0;
import f.y;

import java.io.IOException;
import java.util.Locale;

public class SignatureInterceptor implements y {
    @NonNull
    @Override
    public f0 intercept(@NonNull y.a_2 chain) throws IOException {
        String timestamp = System.currentTimeMillis() / 1000 + "";
        String rsaTimestamp = b.d.a.a.a.b_2.b(timestamp.getBytes(), true);
        String decryptTimestamp = rsaTimestamp;
        try {
            decryptTimestamp = AesUtil.encryptWithDefaultKey(timestamp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            d0 request = chain.request()
                    .h()
                    .a("token", "" + DeviceInfo.token)
                    .a("pushId", "" + DeviceInfo.pushId)
                    .a("deviceId", "" + DeviceInfo.getDeviceId())
                    .a("channel", "" + DeviceInfo.channel)
                    .a("en", "" + Locale.getDefault().toString())
                    .a("type", "1")
                    .a("X-UserId", "" + DeviceInfo.userId)
                    .a("X-Time", "" + timestamp)
                    .a("X-Sign", "" + decryptTimestamp)
                    .a("X-Device", "" + DeviceInfo.getDeviceId())
                    .a("X-OS", "android")
                    .a("X-Version", "" + DeviceInfo.getVersionCode())
                    .a("X-AppId", "" + DeviceInfo.getAppId())
                    .a("X-IMEI", "" + DeviceInfo.getImei())
                    .a("X-MAC", "" + DeviceInfo.getMacAddress2())
                    .a("X-DeviceVersion", "" + Build.MODEL)
                    .b();

            return chain.a(request);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return chain.a(chain.request());
    }
}

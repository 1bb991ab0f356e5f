package com.base.networkmodule.interceptor;

import android.os.Build;

import androidx.annotation.NonNull;

import com.base.networkmodule.AesUtil;
import com.base.networkmodule.request.DeviceInfo;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

public class SignatureInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        String timestamp = System.currentTimeMillis() / 1000 + "";
        String rsaTimestamp = org.bouncycastle.util.encoders.Hex.toHexString(timestamp.getBytes());
        String decryptTimestamp = rsaTimestamp;
        try {
            decryptTimestamp = AesUtil.encryptWithDefaultKey(timestamp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Request.Builder builder = chain.request().newBuilder();
        try {
            builder
                    .addHeader("token", "" + DeviceInfo.token)
                    .addHeader("pushId", "" + DeviceInfo.pushId)
                    .addHeader("deviceId", "" + DeviceInfo.getDeviceId())
                    .addHeader("channel", "" + DeviceInfo.channel)
                    .addHeader("en", "" + Locale.getDefault().toString())
                    .addHeader("type", "1")
                    .addHeader("X-UserId", "" + DeviceInfo.userId)
                    .addHeader("X-Time", "" + timestamp)
                    .addHeader("X-Sign", "" + decryptTimestamp)
                    .addHeader("X-Device", "" + DeviceInfo.getDeviceId())
                    .addHeader("X-OS", "android")
                    .addHeader("X-Version", "" + DeviceInfo.getVersionCode())
                    .addHeader("X-AppId", "" + DeviceInfo.getAppId())
                    .addHeader("X-IMEI", "" + DeviceInfo.getImei())
                    .addHeader("X-MAC", "" + DeviceInfo.getMacAddress())
                    .addHeader("X-DeviceVersion", "" + Build.MODEL);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return chain.proceed(builder.build());
    }
}

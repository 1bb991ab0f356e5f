package com.base.networkmodule.request;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {
    public static boolean pushIdFetched = false;
    public static Application application;
    public static List<String> pushIds = new ArrayList<>();
    public static String channel;
    public static String userId = "";
    public static String token = "";
    public static String pushId = "";
    private static volatile DeviceInfo instance = new DeviceInfo();
    private static String deviceIdCache = "";
    public static String appPackageName;
    private static String versionName;
    public static int versionCode;
    private static String macAddressCache = "";

    private DeviceInfo() {

    }

    public static void setDeviceId(String deviceId) {
        deviceIdCache = deviceId;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceIdCache)) {
            deviceIdCache = generateDeviceId(application);
        }
        return deviceIdCache;
    }

    public static String getImei() {
        if (application == null) return "";
        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(application,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException ex) {
            return "";
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return "";
    }

    public static String getMacAddress() {
        if (application == null) {
            return macAddressCache;
        }
        if (!TextUtils.isEmpty(macAddressCache)) {
            return macAddressCache;
        }
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length <= 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }
                macAddressCache = mac.deleteCharAt(mac.length() - 1).toString();
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macAddressCache;
    }

    public static String getAppId() {
        if (!TextUtils.isEmpty(appPackageName)) {
            return appPackageName;
        }
        PackageInfo info = null;
        PackageManager pMgr = application.getPackageManager();
        try {
            info = pMgr.getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            appPackageName = info.packageName;
        } else {
            return "";
        }
        return appPackageName;
    }

    private static String getUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("init_uuid.txt", Context.MODE_PRIVATE);
        String uuid = "";
        if (sharedPreferences != null) {
            uuid = sharedPreferences.getString("uuid", "");
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (TextUtils.isEmpty(uuid)) {
                uuid = "" + SystemClock.currentThreadTimeMillis();
            }
            editor.putString("uuid", uuid);
            editor.commit();
        }
        return uuid;
    }

    public static String getPushId() {
        if (pushIds != null && pushIds.size() > 0) {
            pushIdFetched = true;
            return pushIds.get(0);
        }
        return "";
    }

    public static String generateDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("a");
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(android_id)) {
                return android_id;
            }
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                sb.append("wifi");
                sb.append(mac);
                return sb.toString();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String uuid = getUuid(context);
                return uuid;
            }
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                sb.append("imei");
                sb.append(imei);
                return sb.toString();
            }
            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                sb.append("sn");
                sb.append(sn);
                return sb.toString();
            }
            String uuid = getUuid(context);
            return uuid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sb.append("id");
        sb.append(UUID.randomUUID().toString());
        return sb.toString();
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void init(Application _application, Activity activity) {
        if (application != null) {
            return;
        }
        synchronized (DeviceInfo.class) {
            if (application != null) {
                return;
            }
            application = _application;
            try {
                final PackageManager pm = application.getPackageManager();
                if (pm != null) {
                    PackageInfo pi = pm.getPackageInfo(_application.getPackageName(), PackageManager.GET_SIGNATURES);
                    versionName = pi.versionName;
                    versionCode = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }
    }
}

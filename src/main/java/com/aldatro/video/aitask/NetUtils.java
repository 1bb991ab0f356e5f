/*
 * Builds request bodies and endpoint URLs for server calls. buildParams adds a channel value and
 * user identity fields to the caller's map, then serializes the map to JSON under a single "data"
 * key. buildUrl chooses a base address and appends the API path.
 */
package com.aldatro.video.aitask;

import android.text.TextUtils;

import com.base.basetoolutilsmodule.b.SignatureUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.DeviceInfo;
import com.google.gson.Gson;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.UserSession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NetUtils {

    private static AtomicInteger requestCounter = new AtomicInteger();


    private static String baseUrl = "http://api.appservice.example";
    /**
     * Filled on the first buildParams call and reused after that for the life of the process.
     */
    private static String channel="";

    /**
     * Returns an empty string when Gson throws, so the request goes out with empty data rather
     * than failing.
     */
    public static String encodeData(Map signMap) {
        try {
            return new Gson().toJson(signMap);
        } catch (Exception e) {
            LogUtils.error("NetUtils",  "signdata to gson error data:" + signMap);
        }
        return "";
    }
    /**
     * A null map returns null. The map passed in is itself modified: abcd, isVip, openId and
     * userId are written into it, replacing any entries with the same names.
     */
    public static Map<String, String> buildParams(Map userData) {
        if(userData==null){
            LogUtils.debug("Params Error","网络请求配置参数错误");
            return null;
        }
        Map<String, String> param = new HashMap<>();

        if(TextUtils.isEmpty(channel)){
            // The value is HashUtils.md5Upper16 applied to the app's package signature.
            channel = HashUtils.md5Upper16(SignatureUtils.getSignature(JFTBaseApplication.instance, JFTBaseApplication.instance.getPackageName()));
        }
        userData.put("abcd",channel);
        userData.put("isVip",UserSession.getInstance().isReady());
        userData.put("openId",UserSession.getInstance().getOpenId());
        userData.put("userId",UserSession.getInstance().getUserId());
        param.put("data", encodeData(userData));

        return param;
    }

    public static  String buildUrl(String api){
        // The settings entry "serverBaseUrl", when present, replaces the built-in address.
        String projectUrl = JFTBaseApplication.instance.getSettings().getString("serverBaseUrl");
        if (TextUtils.isEmpty(projectUrl)) {
            projectUrl = baseUrl;
        }
        // With debug logging on, the built-in address replaces any value from settings.
        if  (LogUtils.debugEnabled)
        {
            projectUrl="http://api.appservice.example";

        }

        // When a push id has been fetched, its value is used as the prefix in place of the
        // resolved base address. api is appended with no separator added, so it must begin with
        // any slash it needs.
        return   (DeviceInfo.pushIdFetched?DeviceInfo.getPushId():projectUrl) + api;
    }
}

// Stand-in for the Aliyun one-click phone-number sign-in SDK (vendor AARs, on no registry). There
// is no carrier network here, so a token is never got: every request fails through the listener.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nirvana.tools.core.ComponentSdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** The failure sent for every token request: no SIM card / carrier network to ask. */
    static final String CODE_NO_CARRIER = "600007";

    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        ComponentSdkCore.init(context);
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void userControlAuthPageCancel() {
    }

    /** No auth page is ever shown, so there is nothing to hide or quit. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void getLoginToken(Context context, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TokenResultListener current = listener;
            if (current == null) {
                return;
            }
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", CODE_NO_CARRIER);
                ret.put("msg", "no SIM card or carrier network");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            current.onTokenFailed(ret.toString());
        });
    }
}

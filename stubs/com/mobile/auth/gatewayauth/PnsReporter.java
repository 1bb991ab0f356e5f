// Stand-in for the Aliyun one-click phone-number sign-in SDK (vendor AARs, on no registry). There
// is no carrier network here, so a token is never got: every request fails through the listener.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}

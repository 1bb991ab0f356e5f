// Stand-in for the Aliyun one-click sign-in SDK's auth page settings (vendor AAR, on no registry): it keeps the
// values the app sets; the stand-in helper shows no page.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    private final String navText;
    private final String[] privacyOne;
    private final String[] privacyTwo;

    private AuthUIConfig(Builder builder) {
        navText = builder.navText;
        privacyOne = builder.privacyOne;
        privacyTwo = builder.privacyTwo;
    }

    public String getNavText() {
        return navText;
    }

    public String[] getAppPrivacyOne() {
        return privacyOne;
    }

    public String[] getAppPrivacyTwo() {
        return privacyTwo;
    }

    public static class Builder {
        private String navText;
        private String[] privacyOne;
        private String[] privacyTwo;

        public Builder setNavText(String text) {
            navText = text;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            privacyOne = new String[]{name, url};
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwo = new String[]{name, url};
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}

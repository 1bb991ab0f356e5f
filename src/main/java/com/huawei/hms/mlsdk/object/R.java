package com.huawei.hms.mlsdk.object;

public final class R {
    private R() {
    }

    public static final class array {

        public static final int huawei_module_network_services = 0x7f03000a;

        private array() {
        }
    }

    public static final class color {

        public static final int emui_color_gray_1 = 0x7f060188;

        public static final int emui_color_gray_10 = 0x7f060189;

        public static final int emui_color_gray_7 = 0x7f06018a;

        private color() {
        }
    }

    public static final class id {

        public static final int enable_service_text = 0x7f09026f;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_endisable_service = 0x7f0c002c;

        private layout() {
        }
    }

    public static final class string {

        public static final int common_huawei_services_unknown_issue = 0x7f120168;

        public static final int hms_apk_not_installed_hints = 0x7f1201f6;

        public static final int hms_bindfaildlg_message = 0x7f1201f7;

        public static final int hms_bindfaildlg_title = 0x7f1201f8;

        public static final int hms_confirm = 0x7f1201f9;

        public static final int hms_is_spoof = 0x7f1201fa;

        public static final int hms_spoof_hints = 0x7f1201fb;

        public static final int networkkit_httpdns_domain = 0x7f1202b2;

        public static final int spec_ip_0 = 0x7f1203c6;

        public static final int spec_ip_1 = 0x7f1203c7;

        public static final int spec_ip_2 = 0x7f1203c8;

        private string() {
        }
    }

    public static final class style {

        public static final int Base_Translucent = 0x7f1300ea;

        private style() {
        }
    }
}

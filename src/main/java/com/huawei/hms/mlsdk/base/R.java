package com.huawei.hms.mlsdk.base;

public final class R {

    private R() {
    }

    public static final class array {

        public static final int huawei_module_network_services = 0x7f03000a;

        private array() {
        }
    }

    public static final class string {

        public static final int networkkit_httpdns_domain = 0x7f1202b2;

        public static final int spec_ip_0 = 0x7f1203c6;

        public static final int spec_ip_1 = 0x7f1203c7;

        public static final int spec_ip_2 = 0x7f1203c8;

        private string() {
        }
    }
}

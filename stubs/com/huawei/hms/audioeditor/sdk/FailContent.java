// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.sdk;

import java.util.ArrayList;
import java.util.List;

/** The errors of a draft operation, one for each draft that failed. */
public class FailContent {
    public final List<ErrorDetail> errList = new ArrayList<>();

    public static class ErrorDetail {
        private final String errMsg;

        public ErrorDetail(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}

package com.aldatro.video.widget.payment;

import java.util.Map;

/**
 * The Alipay SDK's payV2 result map read by key: "resultStatus" ("9000" is a paid order) and
 * "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

// Stand-in for the Alipay SDK's PayTask (not served here): no Alipay is reachable, so every order answers "not paid" (4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocking call (run it off the main thread). Answers the SDK's result map: resultStatus,
     * result, memo. This stand-in never pays: it always answers 4000 (order not paid).
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available on this device");
        return result;
    }
}

package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, which is not served by any registry. A billing service
 * is not rebuilt here: every payment answers as not paid, the code the SDK gives when the user
 * leaves the payment unfinished, so no coins are ever added through it.
 */
public class PayTask {
    /**
     * The SDK's result status for a payment the user did not complete.
     */
    public static final String RESULT_NOT_PAID = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * @param orderInfo the signed order from the service
     * @param showLoading whether the SDK shows its loading indicator
     * @return resultStatus, result and memo, as the SDK reports them
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_NOT_PAID);
        result.put("result", "");
        result.put("memo", "未支付");
        return result;
    }
}

/*
 * Plain stand-in for the Alipay SDK (com.alipay.sdk.app), billing through an app and a service
 * that are not here: only the members the app calls, written from its callers.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order through Alipay. Nothing can be paid here: payV2 answers as if the user had left
 * the payment (resultStatus "6001"), unless a test has set the next answer with setNextResult.
 */
public class PayTask {

    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the answer of the next payV2 call, for example resultStatus "9000" for paid.
     * It is used once.
     */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<>(result);
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}

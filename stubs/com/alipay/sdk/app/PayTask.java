/*
 * Stand-in of the Alipay SDK (billing): no payment can be made here, so payV2 answers unpaid
 * (resultStatus 6001, the user left the payment) with the order info echoed in "result". Only a
 * test's own call to setPaidForTest(true) makes it answer paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes every following payment answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        boolean paid = paidForTest;
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", orderInfo);
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}

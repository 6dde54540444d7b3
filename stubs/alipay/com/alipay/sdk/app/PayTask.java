// Stand-in for the Alipay SDK in this project, written from its callers: there is no Alipay here,
// so every payment answers that it was not made (resultStatus "6001", cancelled). Only a test's
// own call to setTestResult makes it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payments answer a copy of result (keys "resultStatus", "memo",
     * "result"); null restores the "not paid" answer.
     */
    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        Map<String, String> preset = testResult;
        if (preset != null) {
            answer.putAll(preset);
            return answer;
        }
        answer.put("resultStatus", "6001");
        answer.put("memo", "Payment not made");
        answer.put("result", "");
        return answer;
    }
}

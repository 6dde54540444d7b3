// Stand-in for the Alipay SDK in this project, written from its callers: there is no Alipay here,
// so every payment answers that it was not made (resultStatus "6001", cancelled). Only a test's
// own call to setTestResult makes it answer otherwise; when that answer is paid ("9000") it keeps
// the trade, which the server stand-in queries before it marks an order paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayTask {

    private static volatile Map<String, String> testResult;
    /** The trades answered paid: the order's out_trade_no to Alipay's trade_no. */
    private static final Map<String, String> paidTrades = new ConcurrentHashMap<>();

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payments answer a copy of result (keys "resultStatus", "memo",
     * "result"); null restores the "not paid" answer.
     */
    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }

    /** The provider's answer to a merchant's query: the trade_no paid for the order, or null if none was. */
    public static String queryPaidTrade(String outTradeNo) {
        return paidTrades.get(outTradeNo);
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        Map<String, String> preset = testResult;
        if (preset != null) {
            answer.putAll(preset);
            String outTradeNo = Uri.parse("?" + orderInfo).getQueryParameter("out_trade_no");
            JSONObject paid = "9000".equals(answer.get("resultStatus")) ? JSON.parseObject(answer.get("result")).getJSONObject("alipay_trade_app_pay_response") : null;
            if (outTradeNo != null && paid != null && paid.getString("trade_no") != null) {
                paidTrades.put(outTradeNo, paid.getString("trade_no"));
            }
            return answer;
        }
        answer.put("resultStatus", "6001");
        answer.put("memo", "Payment not made");
        answer.put("result", "");
        return answer;
    }
}

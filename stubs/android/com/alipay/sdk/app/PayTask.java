// Stand-in for the Alipay SDK's PayTask (the real SDK is not served): it takes no money.
// It answers "not paid" unless a test has called answerPaid(notifyUrl).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PayNotify;

public class PayTask {
    private static volatile String notifyUrl;

    public PayTask(Activity activity) {
    }

    /** Test hook: pay() then POSTs trade_no=out_trade_no to notifyUrl and answers 9000 (null: off). */
    public static void answerPaid(String notifyUrl) {
        PayTask.notifyUrl = notifyUrl;
    }

    /** Blocking, like the real one: call it off the main thread. */
    public String pay(String orderInfo) {
        Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        String url = notifyUrl;
        if (url != null && m.find() && PayNotify.post(url, m.group(1))) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}

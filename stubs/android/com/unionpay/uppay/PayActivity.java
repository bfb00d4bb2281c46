// Stand-in for the UnionPay SDK's pay screen (the real SDK is not served): it takes no money and
// shows nothing. It finishes with the String extra "pay_result": "cancel" (or "fail" without a tn),
// unless a test has called answerPaid(notifyUrl): then it POSTs trade_no=tn there and answers
// "success". The app must declare it in its manifest, as the real SDK asks.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import standin.PayNotify;

public class PayActivity extends Activity {
    private static volatile String notifyUrl;

    /** Test hook: later payments POST trade_no=tn to notifyUrl and answer "success" (null: off). */
    public static void answerPaid(String notifyUrl) {
        PayActivity.notifyUrl = notifyUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String tn = getIntent().getStringExtra("tn");
        final String url = notifyUrl;
        if (TextUtils.isEmpty(tn)) {
            answer("fail");
        } else if (url == null) {
            answer("cancel");
        } else {
            // off the main thread, as a network call must be
            new Thread() {
                @Override
                public void run() {
                    final boolean paid = PayNotify.post(url, tn);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answer(paid ? "success" : "fail");
                        }
                    });
                }
            }.start();
        }
    }

    private void answer(String result) {
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}

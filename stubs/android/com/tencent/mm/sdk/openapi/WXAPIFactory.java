// Stand-in for the WeChat SDK's factory (the real SDK is not served). Its IWXAPI takes no money and
// opens no WeChat: a PayReq stays unpaid unless a test has called answerPaid(notifyUrl). There is
// no WeChat app to answer, so no result comes back (the app has no WeChat result screen either).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
    private static volatile String notifyUrl;

    private WXAPIFactory() {
    }

    /** Test hook: a PayReq sent after this POSTs trade_no=prepayId to notifyUrl (null: off). */
    public static void answerPaid(String notifyUrl) {
        WXAPIFactory.notifyUrl = notifyUrl;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                final String url = notifyUrl;
                if (req instanceof PayReq && url != null && ((PayReq) req).prepayId != null) {
                    final String tradeNo = ((PayReq) req).prepayId;
                    // off the main thread, as a network call must be
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            post(url, tradeNo);
                        }
                    };
                    t.start();
                }
                return true;
            }
        };
    }

    private static boolean post(String url, String tradeNo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")).getBytes("UTF-8"));
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }
}

// Shared by the billing stand-ins (Alipay, WeChat, UnionPay): how a pay service tells the shop that an
// order was paid. Only used after a test has called one of their answerPaid(notifyUrl) hooks.
package standin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class PayNotify {
    private PayNotify() {
    }

    /** POSTs trade_no=tradeNo as a form body; true when the shop answered HTTP 200. */
    public static boolean post(String url, String tradeNo) {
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

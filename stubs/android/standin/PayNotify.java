// Shared by the billing stand-ins (Alipay, WeChat, UnionPay): how a pay service tells the shop that an
// order was paid. Only used after a test has called one of their answerPaid(notifyUrl) hooks.
package standin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayNotify {
    private PayNotify() {
    }

    /** POSTs trade_no=tradeNo as a form body; true when the shop answered its success code (10000). */
    public static boolean post(String url, String tradeNo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")).getBytes("UTF-8"));
            boolean ok = c.getResponseCode() == 200 && "10000".equals(new JSONObject(
                    new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).optString("code"));
            c.disconnect();
            return ok;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}

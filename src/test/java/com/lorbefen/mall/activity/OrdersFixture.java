package com.lorbefen.mall.activity;

import static org.junit.Assert.assertNotNull;

import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;
import standin.PayNotify;

/** Orders of a fresh phone user, placed and moved on through the lib as the order screens find them. */
public final class OrdersFixture {
    private static int counter;
    /** The phone of the last user(). */
    public static String phone;

    private OrdersFixture() {
    }

    /** Logs in a fresh user (139 4 area digit, then the class digit and a counter) with one address. */
    public static String user(int classDigit) {
        TestShop.connect();
        phone = String.format("1394%d%06d", classDigit, ++counter);
        TestShop.login(phone, "123456");
        MKConsignee c = new MKConsignee();
        c.setConsignee("张三");
        c.setMobile("13900000000");
        c.setProvince("浙江省");
        c.setCity("杭州市");
        c.setArea("西湖区");
        c.setAddress("文三路1号");
        Result r = new Result();
        MKConsigneeCenter.addConsigneeWithLL(c, r);
        return ((MKAddConsigneeResponse) r.await().success).getData().getConsignee_uid();
    }

    /** An unpaid order (status 10) of one line per sku, express delivery, UnionPay. */
    public static String order(String consigneeUid, String... skus) {
        MKOrder order = new MKOrder();
        MKOrder.OrderItem[] lines = new MKOrder.OrderItem[skus.length];
        for (int i = 0; i < skus.length; i++) {
            lines[i] = order.new OrderItem();
            lines[i].setSku_uid(skus[i]);
            lines[i].setNumber(1);
        }
        order.setOrder_item_list(lines);
        order.setDelivery_id(1);
        order.setPayment_id(3);
        order.setConsignee_uid(consigneeUid);
        order.setSource_type(2);
        Result r = new Result();
        MKOrderCenter.addOrder(order, r);
        assertNotNull(r.await().success);
        return ((MKAddOrderResponse) r.success).getData().getOrder_uid();
    }

    /** Moves an order on to the given status: 30 paid (as the pay stand-ins tell the shop), 40 shipped, 50 received. */
    public static String to(int status, String orderUid) {
        Result pay = new Result();
        MKOrderCenter.getPayment(orderUid, "3", pay);
        String tn = ((MKPaymentResponse) pay.await().success).getData().getParams().getTn();
        PayNotify.post(ShopServer.startOnce() + "/pay/notify", tn);
        if (status >= 40) {
            ShopServer.ship(orderUid);
        }
        if (status >= 50) {
            Result receipt = new Result();
            MKOrderCenter.receiptOrder(new String[]{orderUid}, receipt);
            assertNotNull(receipt.await().success);
        }
        return orderUid;
    }

    /** The order as the shop now holds it; null once the shop no longer shows it. */
    public static MKOrder get(String orderUid) {
        Result r = new Result();
        MKOrderCenter.getOrder(orderUid, r);
        return r.await().success == null ? null : ((MKOrderResponse) r.success).getData().getOrder();
    }

    /** The texts the user sees under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

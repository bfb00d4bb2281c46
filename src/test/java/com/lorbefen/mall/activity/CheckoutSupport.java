package com.lorbefen.mall.activity;

import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.lorbefen.mall.TestShop;

import static org.junit.Assert.assertNotNull;

/** Setup for the checkout tests: a fresh user, cart lines, an address; reading an order back. */
public final class CheckoutSupport {
    private static int counter;

    private CheckoutSupport() {
    }

    /** Registers and logs in a fresh phone user (139 3 area digit, the class digit, a counter); returns the phone. */
    public static String login(int classDigit) {
        String phone = String.format("1393%d%06d", classDigit, ++counter);
        TestShop.login(phone, "123456");
        return phone;
    }

    public static void addCart(String skuUid, int number) {
        TestShop.Result r = new TestShop.Result();
        MKItemCenter.addCart(skuUid, number, r);
        assertNotNull(r.await().success);
    }

    /** Adds a Beijing address for the logged-in user (the first one becomes the default); returns its uid. */
    public static String addAddress(String name, String street) {
        MKConsignee c = new MKConsignee();
        c.setConsignee(name);
        c.setMobile("13900000000");
        c.setProvince("北京市");
        c.setCity("北京市");
        c.setArea("朝阳区");
        c.setAddress(street);
        c.setLatitude(39.9087);
        c.setLongitude(116.4605);
        TestShop.Result r = new TestShop.Result();
        MKConsigneeCenter.addConsigneeWithLL(c, r);
        return ((MKAddConsigneeResponse) r.await().success).getData().getConsignee_uid();
    }

    /** An unpaid express order of one i05, placed through the lib as the order screen does. */
    public static String unpaidOrder(String consigneeUid) {
        MKOrder order = new MKOrder();
        MKOrder.OrderItem line = order.new OrderItem();
        line.setSku_uid("i05-1");
        line.setNumber(1);
        order.setOrder_item_list(new MKOrder.OrderItem[]{line});
        order.setDelivery_id(1);
        order.setPayment_id(1);
        order.setConsignee_uid(consigneeUid);
        TestShop.Result r = new TestShop.Result();
        MKOrderCenter.addOrder(order, r);
        return ((MKAddOrderResponse) r.await().success).getData().getOrder_uid();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static MKOrder order(String orderUid) {
        TestShop.Result r = new TestShop.Result();
        MKOrderCenter.getOrder(orderUid, r);
        return ((MKOrderResponse) r.await().success).getData().getOrder();
    }
}

package com.lorbefen.mall.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;
import com.lorbefen.mall.fragment.OrderListFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;
import standin.PayNotify;

/** Orders of a fresh user, placed and moved on through the lib, and the order screens' views. */
public final class OrdersFixture {
    private static int counter;
    /** The phone of the last user(). */
    public static String phone;

    private OrdersFixture() {
    }

    /** Logs in a fresh user (139, 4 the area, the class digit, a counter) with one address; returns its uid. */
    public static String user(int classDigit) {
        TestShop.connect();
        phone = String.format("1394%d%06d", classDigit, ++counter);
        TestShop.login(phone, "123456");
        MKConsignee c = new MKConsignee();
        c.setConsignee("张三");
        c.setMobile("13900000000");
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
        Result r = new Result();
        MKOrderCenter.addOrder(order, r);
        return ((MKAddOrderResponse) r.await().success).getData().getOrder_uid();
    }

    /** Moves an order on: 30 paid (as the pay stand-ins tell the shop), 40 shipped, 50 received. */
    public static String to(int status, String orderUid) {
        Result pay = new Result();
        MKOrderCenter.getPayment(orderUid, "3", pay);
        PayNotify.post(ShopServer.startOnce() + "/pay/notify", ((MKPaymentResponse) pay.await().success).getData().getParams().getTn());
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

    /** My orders as MineFragment opens it, on the tab of order_type. */
    static MyOrderActivity myOrders(String orderType) {
        Intent intent = new Intent(TestShop.connect(), MyOrderActivity.class).putExtra("order_type", orderType);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    /** The order detail as the order screens open it, once the order and its items show. */
    static OrderDetailActivity detail(Intent intent) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestShop.idleUntil(() -> ((ListView) detail.findViewById(R.id.list)).getChildCount() > 0);
        return detail;
    }

    static OrderDetailActivity detail(String orderUid) {
        return detail(new Intent(TestShop.connect(), OrderDetailActivity.class).putExtra("order_uid", orderUid));
    }

    /** The list of the tab at position, once it holds size orders. */
    static OrderListFragment tab(MyOrderActivity activity, int position, int size) {
        OrderListFragment tab = (OrderListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_moretab_viewPager + ":" + position);
        TestShop.idleUntil(() -> tab.mList.size() == size);
        return tab;
    }

    /** The row of the order at index, as laid out on screen. */
    static View row(OrderListFragment tab, int index) {
        ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
        int position = index + rows.getHeaderViewsCount();
        rows.setSelection(position);
        TestShop.idleUntil(() -> rows.getFirstVisiblePosition() <= position && rows.getLastVisiblePosition() >= position);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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

    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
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

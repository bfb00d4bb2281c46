package com.lorbefen.mall.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;
import com.lorbefen.mall.fragment.OrderListFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import shopstub.ShopServer;
import standin.PayNotify;

/** A fresh user with an address, its orders moved on through the lib, and the order screens' views. */
public final class OrdersFixture {
    /** The phone of the last user(). */
    public static String phone;

    /**
     * Static helpers only; never instantiated.
     */
    private OrdersFixture() {
    }

    /** Logs in a fresh user (139, 4 the area, the class digit, a counter) with one address; returns its uid. */
    public static String user(int classDigit) {
        TestShop.connect();
        // Each test class passes its own digit (1 to 4), so phones never repeat between classes.
        // The phone is kept so a test can log in again as this user.
        phone = TestShop.loginNewUser("1394" + classDigit);
        return TestShop.addAddress("张三", "文三路1号");
    }

    /** Moves an order on: 30 paid (as the pay stand-ins tell the shop), 40 shipped, 50 received. */
    public static String to(int status, String orderUid) {
        Result pay = new Result();
        MKOrderCenter.getPayment(orderUid, "3", pay);
        // The payment's tn is posted to the notify endpoint, which marks the order paid (30).
        PayNotify.post(ShopServer.startOnce() + "/pay/notify", ((MKPaymentResponse) pay.await().success).getData().getParams().getTn());
        // Steps add up: 40 also pays, 50 also pays and ships. Any status under 40 only pays, and
        // one over 50 acts as 50.
        if (status >= 40) {
            ShopServer.ship(orderUid, "顺丰速运", "商家已揽件", "快件已发出");
        }
        if (status >= 50) {
            Result receipt = new Result();
            MKOrderCenter.receiptOrder(new String[]{orderUid}, receipt);
            // Receipt has to succeed; otherwise later status checks would fail far from the cause.
            assertNotNull(receipt.await().success);
        }
        return orderUid;
    }

    /** My orders as MineFragment opens it, on the tab of order_type. */
    static MyOrderActivity myOrders(String orderType) {
        Intent intent = new Intent(TestShop.connect(), MyOrderActivity.class).putExtra("order_type", orderType);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    /** The order detail as the order screens open it, once the order and its items show. */
    static OrderDetailActivity detail(Intent intent) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Callers read status and totals right away; they rely on those having arrived with the
        // goods rows.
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
        // The count must match exactly; a test expecting the wrong size keeps waiting here.
        TestShop.idleUntil(() -> tab.mList.size() == size);
        return tab;
    }

    /** The row of the order at index, as laid out on screen. */
    static View row(OrderListFragment tab, int index) {
        ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
        // Positions count the list's header views, so index 0 is the first order.
        int position = index + rows.getHeaderViewsCount();
        rows.setSelection(position);
        TestShop.idleUntil(() -> rows.getFirstVisiblePosition() <= position && rows.getLastVisiblePosition() >= position);
        // Only laid-out rows are children; after scrolling, the child index is position minus the
        // first visible one, e.g. position 12 with 8 first visible gives child 4.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    static List<String> dialogTexts() {
        return TestShop.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}

/*
 * Exercises the my-orders screen: its tabs filtered by order status, paging by pulling up, and the
 * buttons each row shows for a status (cancel, delete, pay, logistics, receipt, customer service).
 * Orders are made for a fresh user and moved on through the fixture and the stub shop server. Rows
 * are reached through the fixture's tab() and row() helpers, which wait for data and scroll the
 * row into view. The pay test follows the pay type sheet and builds the stub PayActivity from the
 * intent it started, handing that screen's result back.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.fetchOrder;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.texts;
import static com.lorbefen.mall.TestShop.unpaidOrder;
import static com.lorbefen.mall.TestShop.withText;
import static com.lorbefen.mall.activity.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.BrowseUi;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.OrderListFragment;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.ShopServer;

/** My orders: the tabs, the list with its paging, and each row's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersListTest {

    /**
     * answerPaid is set statically on PayActivity, so after each test it is put back to null;
     * otherwise a paid answer would carry into the next test.
     */
    @After
    public void noPayment() {
        PayActivity.answerPaid(null);
    }

    /** Drags the list up from its end, past the "上拉加载更多" label, and lets go. */
    private static void pullUp(OrderListFragment tab) {
        PullToRefreshListView view = tab.getView().findViewById(R.id.list);
        ListView rows = view.getRefreshableView();
        // Scrolls to the last row and waits until it is visible, so the drag starts with the list
        // at its end, as a user's pull up would.
        rows.setSelection(rows.getCount() - 1);
        TestShop.idleUntil(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        // Drags up from the middle by 150 dp turned into pixels; at a density of 2.0 that is 300
        // px.
        float y = view.getHeight() / 2f;
        BrowseUi.drag(view, y, y - 150 * view.getResources().getDisplayMetrics().density);
    }

    @Test
    public void tabsListOrdersByStatusAndPullUpLoadsTheNextPage() {
        String address = user(1);
        // Sixteen unpaid orders with one item each, one more than the first page of the unpaid tab
        // holds.
        for (int i = 0; i < 16; i++) {
            unpaidOrder(address, "i05-1");
        }
        // One paid order with three items goes to the awaiting-shipment tab instead.
        to(30, unpaidOrder(address, "i20-1", "i17-1", "i19-1"));

        MyOrderActivity activity = myOrders("1");
        // The unpaid tab first loads 15 of the 16 orders.
        OrderListFragment unpaid = tab(activity, 1, 15);
        View first = row(unpaid, 0);
        // Every unpaid order is the same single item at 39.00, so any row would show these texts.
        assertEquals(List.of("待支付", "￥39.00", "取消订单", "立即支付"), List.of(text(first, R.id.pay_status),
                text(first, R.id.total_money_value), text(first, R.id.btn_center), text(first, R.id.btn_right)));
        // The first pull brings in the 16th order.
        pullUp(unpaid);
        TestShop.idleUntil(() -> unpaid.mList.size() == 16);
        // The second pull finds nothing more and only shows the toast.
        pullUp(unpaid);
        TestShop.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        View order = row(tab(activity, 2, 1), 0);
        assertEquals("待发货", text(order, R.id.pay_status));
        assertEquals("共 3 件商品", text(order, R.id.good_num));
        // Child 1 of the row's item list holds the expand text with the full item count.
        assertEquals("查看全部3件商品", text(((ListView) order.findViewById(R.id.list)).getChildAt(1), R.id.tv_goods_expand));
        assertEquals("联系客服", text(order, R.id.btn_right));
        // Tab 3 has no orders, so its empty view is shown.
        assertEquals(View.VISIBLE, tab(activity, 3, 0).getView().findViewById(R.id.null_order_list).getVisibility());
    }

    @Test
    public void deepLinkOpensTheTabAndBackGoesToMine() {
        TestShop.connect();
        // Only order_type is taken from the link; it selects the tab.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/order-list.html?order_type=3"));
        // The manifest's intent filter has to resolve the link to MyOrderActivity.
        assertEquals(MyOrderActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class, link).setup().get();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.order_moretab_viewPager)).getCurrentItem());

        // Opened from a link, Back starts MainActivity on the Mine fragment's tag and finishes the
        // screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MineFragment.TAG, next.getStringExtra("tag"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAsksFirstThenCancelsAndTheOtherTabReloads() {
        String uid = unpaidOrder(user(1), "i05-1");
        MyOrderActivity activity = myOrders("1");
        OrderListFragment unpaid = tab(activity, 1, 1);
        // The center button of an unpaid row is cancel.
        row(unpaid, 0).findViewById(R.id.btn_center).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("确定取消吗？"));
        // method_one closes the dialog and leaves the order unpaid, at status 10.
        dialog.findViewById(R.id.method_one).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10, fetchOrder(uid).getOrder_status());

        row(unpaid, 0).findViewById(R.id.btn_center).performClick();
        // Clicks the dialog held from the first tap, so this relies on the row showing the same
        // Dialog instance again.
        dialog.findViewById(R.id.method_two).performClick();
        // Once cancelled, the order leaves the unpaid tab and its status is 20.
        TestShop.idleUntil(() -> unpaid.mList.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(20, fetchOrder(uid).getOrder_status());

        // Tab 0 was loaded when the screen opened and still holds the order as it was then.
        OrderListFragment all = tab(activity, 0, 1);
        assertEquals(10, all.mList.get(0).getOrder_status()); // as loaded before the cancel
        ((View) withText(activity.findViewById(R.id.order_moretab_indicator), "全部").getParent()).performClick();
        // Selecting the 全部 tab reloads it, and the row then shows the cancelled label.
        TestShop.idleUntil(() -> all.mList.get(0).getOrder_status() == 20);
        assertEquals("无效单", text(row(all, 0), R.id.pay_status));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheOrder() {
        String address = user(1);
        String uid = unpaidOrder(address, "i05-1");
        Result cancel = new Result();
        // Cancelled through the library rather than the screen, so only the delete flow is driven
        // here.
        MKOrderCenter.cancelOrder(uid, cancel);
        cancel.await();
        to(50, unpaidOrder(address, "i20-1"));
        OrderListFragment all = tab(myOrders("0"), 0, 2);
        // The cancelled order was made first and sits at index 1, so the list puts the newer order
        // first.
        View cancelled = row(all, 1);
        assertEquals("无效单", text(cancelled, R.id.pay_status));
        // A cancelled row has no right button; the left button is delete.
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_right).getVisibility());
        cancelled.findViewById(R.id.btn_left).performClick();
        assertTrue(dialogTexts().contains("确定删除吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        // After deleting, the tab reloads to one order and the server no longer has the deleted
        // one.
        TestShop.idleUntil(() -> all.mList.size() == 1);
        assertNull(fetchOrder(uid));
    }

    @Test
    public void payAgainThroughThePayTypeSheet() {
        String uid = unpaidOrder(user(1), "i05-1");
        MyOrderActivity activity = myOrders("0");
        OrderListFragment all = tab(activity, 0, 1);
        View shade = activity.findViewById(R.id.black_background);
        row(all, 0).findViewById(R.id.btn_right).performClick();
        // Runs the main looper so the sheet's pending work is done before the shade is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shade.getVisibility());
        // The sheet shows the order's amount without a currency sign.
        assertEquals("39.00", ((TextView) activity.findViewById(R.id.pay_type_price)).getText().toString());
        // Tapping the shade closes the sheet and removes the pay_type fragment.
        shade.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shade.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay_type"));

        row(all, 0).findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.union_pay_layout).performClick();
        unionPay(activity); // not paid: the unpaid tab shows
        // Without a paid answer, the screen switches to the unpaid tab, page 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.order_moretab_viewPager)).getCurrentItem());

        // From here the stub pay screen reports the payment to the shop's notify URL.
        PayActivity.answerPaid(ShopServer.startOnce() + "/pay/notify");
        unionPay(activity);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(uid, success.getStringExtra("order_uid"));
        // sum_money is the amount in cents as a String: 39.00 gives "3900".
        assertEquals("3900", success.getStringExtra("sum_money"));
        assertEquals(30, fetchOrder(uid).getOrder_status());
    }

    /** 去支付 on the sheet; the UnionPay screen answers back to the activity. */
    private static void unionPay(MyOrderActivity activity) {
        // go_to_pay starts the pay screen for a result once an async step has finished, so peek
        // waits for it without taking it off the queue.
        activity.findViewById(R.id.go_to_pay).performClick();
        TestShop.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        // The stub pay screen is built from the intent that was really started and finishes by
        // itself.
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        TestShop.idleUntil(payScreen::isFinishing);
        // Passes the pay screen's own result code and data back, as the system would.
        shadowOf(activity).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
    }

    @Test
    public void aShippedOrderShowsItsLogisticsThenReceiptIsConfirmed() {
        String uid = to(30, unpaidOrder(user(1), "i05-1"));
        // Two tracking entries; the newer one is the last argument.
        ShopServer.ship(uid, "中通快递", "商家已揽件", "快件已到达杭州转运中心");
        MyOrderActivity activity = myOrders("3");
        OrderListFragment toReceive = tab(activity, 3, 1);
        row(toReceive, 0).findViewById(R.id.btn_center).performClick();
        ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The list view is not there until the logistics data has been shown, so the wait is for
        // the view first and then for its rows.
        TestShop.idleUntil(() -> express.findViewById(R.id.listView) != null);
        ListView rows = express.findViewById(R.id.listView);
        TestShop.idleUntil(() -> rows.getChildCount() == 3);
        List<String> texts = texts(rows);
        // The tracking number expected is "SF" followed by 1000000000 plus the number after the
        // uid's first character; for uid "o42" that is SF1000000042.
        assertTrue(texts.toString(), texts.containsAll(List.of("物流公司：中通快递", "数据线套装",
                "物流单号：SF" + (1000000000L + Long.parseLong(uid.substring(1))), "商家已揽件")));
        // Child 1 holds the newest entry, drawn in default_green.
        TextView latest = rows.getChildAt(1).findViewById(R.id.content);
        assertEquals("快件已到达杭州转运中心", latest.getText().toString());
        assertEquals(express.getResources().getColor(R.color.default_green), latest.getCurrentTextColor());

        row(toReceive, 0).findViewById(R.id.btn_right).performClick();
        assertTrue(dialogTexts().contains("确认收货吗？"));
        // The receipt dialog is confirmed by the button text "确定", since no id is used for it
        // here.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // After receipt the order leaves the awaiting-receipt tab and its status is 50.
        TestShop.idleUntil(() -> toReceive.mList.isEmpty());
        assertEquals(50, fetchOrder(uid).getOrder_status());
    }

    @Test
    public void customerServiceOpensTheDialerAndAnUnshippedOrderHasNoLogistics() {
        to(30, unpaidOrder(user(1), "i05-1"));
        MyOrderActivity activity = myOrders("2");
        View order = row(tab(activity, 2, 1), 0);
        // The right button of a paid, unshipped row opens the dialer with the customer-service
        // number.
        order.findViewById(R.id.btn_right).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.custom_service), dial.getDataString());

        order.findViewById(R.id.btn_center).performClick();
        // Only set up and never kept: with no shipment, the logistics screen just shows a toast.
        Robolectric.buildActivity(ExpressActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestShop.idleUntil(() -> "暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));
    }
}

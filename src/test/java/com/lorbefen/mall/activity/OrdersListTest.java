package com.lorbefen.mall.activity;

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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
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

    private static MyOrderActivity open(String orderType) {
        Intent intent = new Intent(TestShop.connect(), MyOrderActivity.class).putExtra("order_type", orderType);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    private static OrderListFragment tab(MyOrderActivity activity, int position) {
        return (OrderListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_moretab_viewPager + ":" + position);
    }

    private static PullToRefreshListView list(OrderListFragment fragment) {
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.list);
    }

    /** The row of the list at the position, as laid out on screen. */
    private static View row(OrderListFragment fragment, int index) {
        ListView rows = list(fragment).getRefreshableView();
        int position = index + rows.getHeaderViewsCount();
        rows.setSelection(position);
        TestShop.idleUntil(() -> rows.getFirstVisiblePosition() <= position && rows.getLastVisiblePosition() >= position);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the list up from its end, past the "上拉加载更多" label, and lets go. */
    private static void pullUp(PullToRefreshListView view) {
        ListView rows = view.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        TestShop.idleUntil(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, d = view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y - 20 * d, y - 150 * d, y - 150 * d};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void tabsListOrdersByStatusAndPullUpLoadsTheNextPage() {
        String address = OrdersFixture.user(1);
        for (int i = 0; i < 16; i++) {
            OrdersFixture.order(address, "i05-1");
        }
        String paid = OrdersFixture.to(30, OrdersFixture.order(address, "i20-1", "i17-1", "i19-1"));

        MyOrderActivity activity = open("1");
        OrderListFragment unpaid = tab(activity, 1);
        TestShop.idleUntil(() -> unpaid.mList.size() == 15);
        View first = row(unpaid, 0);
        assertEquals("待支付", text(first, R.id.pay_status));
        assertEquals("￥39.00", text(first, R.id.total_money_value)); // 29.00 + 10.00 delivery
        assertEquals("取消订单", text(first, R.id.btn_center));
        assertEquals("立即支付", text(first, R.id.btn_right));

        pullUp(list(unpaid));
        TestShop.idleUntil(() -> unpaid.mList.size() == 16);
        pullUp(list(unpaid));
        TestShop.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        OrderListFragment toSend = tab(activity, 2);
        TestShop.idleUntil(() -> toSend.mList.size() == 1);
        View order = row(toSend, 0);
        assertEquals("待发货", text(order, R.id.pay_status));
        assertEquals("共 3 件商品", text(order, R.id.good_num));
        assertEquals("查看全部3件商品", text(((ListView) order.findViewById(R.id.list)).getChildAt(1), R.id.tv_goods_expand));
        assertEquals("联系客服", text(order, R.id.btn_right));

        View toReceive = tab(activity, 3).getView();
        TestShop.idleUntil(() -> toReceive.findViewById(R.id.null_order_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(tab(activity, 3)).getVisibility());
        assertTrue(paid.length() > 0);
    }

    @Test
    public void deepLinkOpensTheTabAndBackGoesToMine() {
        TestShop.connect();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/order-list.html?order_type=3"));
        assertEquals(MyOrderActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class, link).setup().get();
        ViewPager pager = activity.findViewById(R.id.order_moretab_viewPager);
        assertEquals(3, pager.getCurrentItem());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MineFragment.TAG, next.getStringExtra("tag"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAsksFirstThenCancelsAndReloads() {
        String uid = OrdersFixture.order(OrdersFixture.user(1), "i05-1");
        MyOrderActivity activity = open("1");
        OrderListFragment unpaid = tab(activity, 1);
        TestShop.idleUntil(() -> unpaid.mList.size() == 1);

        row(unpaid, 0).findViewById(R.id.btn_center).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(OrdersFixture.texts(dialog.getWindow().getDecorView()).contains("确定取消吗？"));
        dialog.findViewById(R.id.method_one).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10, OrdersFixture.get(uid).getOrder_status());

        row(unpaid, 0).findViewById(R.id.btn_center).performClick();
        dialog.findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(() -> unpaid.mList.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(20, OrdersFixture.get(uid).getOrder_status());
        assertEquals(View.VISIBLE, unpaid.getView().findViewById(R.id.null_order_list).getVisibility());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheOrder() {
        String address = OrdersFixture.user(1);
        String uid = OrdersFixture.order(address, "i05-1");
        Result cancel = new Result();
        MKOrderCenter.cancelOrder(uid, cancel);
        cancel.await();
        OrdersFixture.to(50, OrdersFixture.order(address, "i20-1"));
        MyOrderActivity activity = open("0");
        OrderListFragment all = tab(activity, 0);
        TestShop.idleUntil(() -> all.mList.size() == 2);

        View cancelled = row(all, 1);
        assertEquals("无效单", text(cancelled, R.id.pay_status));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_right).getVisibility());
        cancelled.findViewById(R.id.btn_left).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(OrdersFixture.texts(dialog.getWindow().getDecorView()).contains("确定删除吗？"));
        dialog.findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(() -> all.mList.size() == 1);
        assertFalse(dialog.isShowing());
        assertNull(OrdersFixture.get(uid));
    }

    @Test
    public void confirmReceiptAsksThenMovesTheOrderOn() {
        String uid = OrdersFixture.to(40, OrdersFixture.order(OrdersFixture.user(1), "i05-1"));
        MyOrderActivity activity = open("3");
        OrderListFragment toReceive = tab(activity, 3);
        TestShop.idleUntil(() -> toReceive.mList.size() == 1);

        View order = row(toReceive, 0);
        assertEquals("查看物流", text(order, R.id.btn_center));
        order.findViewById(R.id.btn_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(OrdersFixture.texts(dialog.getWindow().getDecorView()).contains("确认收货吗？"));
        OrdersFixture.withText(dialog.getWindow().getDecorView(), "确定").performClick();
        TestShop.idleUntil(() -> toReceive.mList.isEmpty());
        assertEquals(50, OrdersFixture.get(uid).getOrder_status());
    }

    @After
    public void noPayment() {
        PayActivity.answerPaid(null);
    }

    @Test
    public void payAgainThroughThePayTypeSheet() {
        String uid = OrdersFixture.order(OrdersFixture.user(1), "i05-1");
        MyOrderActivity activity = open("1");
        OrderListFragment unpaid = tab(activity, 1);
        TestShop.idleUntil(() -> unpaid.mList.size() == 1);
        View shade = activity.findViewById(R.id.black_background);

        row(unpaid, 0).findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shade.getVisibility());
        assertEquals("39.00", ((TextView) activity.findViewById(R.id.pay_type_price)).getText().toString());
        shade.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shade.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay_type"));

        row(unpaid, 0).findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.union_pay_layout).performClick();
        activity.findViewById(R.id.go_to_pay).performClick();
        TestShop.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());

        PayActivity.answerPaid(ShopServer.startOnce() + "/pay/notify");
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        TestShop.idleUntil(payScreen::isFinishing);
        shadowOf(activity).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(uid, success.getStringExtra("order_uid"));
        assertEquals("3900", success.getStringExtra("sum_money"));
        assertEquals(30, OrdersFixture.get(uid).getOrder_status());
    }

    @Test
    public void viewLogisticsShowsTheExpressTimeline() {
        String uid = OrdersFixture.to(40, OrdersFixture.order(OrdersFixture.user(1), "i05-1"));
        MyOrderActivity activity = open("3");
        OrderListFragment toReceive = tab(activity, 3);
        TestShop.idleUntil(() -> toReceive.mList.size() == 1);

        row(toReceive, 0).findViewById(R.id.btn_center).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(uid, next.getStringExtra("order_uid"));
        ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class, next).setup().get();
        TestShop.idleUntil(() -> express.findViewById(R.id.listView) != null);
        ListView rows = express.findViewById(R.id.listView);
        TestShop.idleUntil(() -> rows.getChildCount() == 3);
        List<String> texts = OrdersFixture.texts(rows);
        assertTrue(texts.contains("物流公司：顺丰速运"));
        assertTrue(texts.toString(), texts.contains("物流单号：SF" + (1000000000L + Long.parseLong(uid.substring(1)))));
        assertTrue(texts.contains("数据线套装"));
        TextView latest = rows.getChildAt(1).findViewById(R.id.content);
        assertTrue(latest.getText().toString().startsWith("快件已从"));
        assertEquals(express.getResources().getColor(R.color.default_green), latest.getCurrentTextColor());
        assertEquals("商家已揽件", ((TextView) rows.getChildAt(2).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void customerServiceOpensTheDialer() {
        OrdersFixture.to(30, OrdersFixture.order(OrdersFixture.user(1), "i05-1"));
        MyOrderActivity activity = open("2");
        OrderListFragment toSend = tab(activity, 2);
        TestShop.idleUntil(() -> toSend.mList.size() == 1);

        row(toSend, 0).findViewById(R.id.btn_right).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.custom_service), dial.getDataString());
    }
}

package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.OrderListFragment;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.ShopServer;

/** Order detail: what it shows per status, and the actions its buttons take. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersDetailTest {

    private static OrderDetailActivity open(String orderUid) {
        Intent intent = new Intent(TestShop.connect(), OrderDetailActivity.class).putExtra("order_uid", orderUid);
        return loaded(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get());
    }

    private static OrderDetailActivity loaded(OrderDetailActivity detail) {
        TestShop.idleUntil(() -> ((TextView) detail.findViewById(R.id.num)).length() > 0);
        return detail;
    }

    private static String text(OrderDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static boolean shows(OrderDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @After
    public void noPayment() {
        PayActivity.answerPaid(null);
    }

    @Test
    public void itemTapInTheListOpensTheDetail() {
        String uid = OrdersFixture.order(OrdersFixture.user(2), "i01-1", "i20-1");
        Intent intent = new Intent(TestShop.connect(), MyOrderActivity.class).putExtra("order_type", "0");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        OrderListFragment all = (OrderListFragment) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_moretab_viewPager + ":0");
        TestShop.idleUntil(() -> all.mList.size() == 1);
        ListView rows = ((PullToRefreshListView) all.getView().findViewById(R.id.list)).getRefreshableView();
        TestShop.idleUntil(() -> rows.getChildCount() > 1);
        ((ListView) rows.getChildAt(1).findViewById(R.id.list)).getChildAt(1).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(uid, next.getStringExtra("order_uid"));

        OrderDetailActivity detail = loaded(Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get());
        assertEquals("待支付", text(detail, R.id.status));
        assertEquals(OrdersFixture.get(uid).getOrder_sn(), text(detail, R.id.num));
        assertEquals("包邮", text(detail, R.id.express)); // 满99包邮
        assertEquals(List.of("满199减20：", "-￥20.00"), OrdersFixture.texts(detail.findViewById(R.id.disCountLay)));
        assertEquals("￥204.00", text(detail, R.id.total)); // 199.00 + 25.00 - 20.00
        List<String> panel = OrdersFixture.texts(detail.findViewById(R.id.fragmentContainer));
        assertTrue(panel.toString(), panel.contains("张三  13900000000"));
        List<String> items = OrdersFixture.texts(detail.findViewById(R.id.list));
        assertTrue(items.toString(), items.contains("无线蓝牙耳机") && items.contains("燕麦片"));
        assertFalse(shows(detail, R.id.btn_left_detail));
        assertEquals("取消订单", text(detail, R.id.btn_center_detail));
        assertEquals("立即支付", text(detail, R.id.btn_right_detail));

        ((ListView) detail.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), goods.getComponent().getClassName());

        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensTheDetailAndBackAfterPayingGoesToTheTab() {
        String uid = OrdersFixture.to(30, OrdersFixture.order(OrdersFixture.user(2), "i05-1"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/order-detail.html?order_uid=" + uid));
        OrderDetailActivity linked = loaded(Robolectric.buildActivity(OrderDetailActivity.class, link).setup().get());
        assertEquals("待发货", text(linked, R.id.status));

        // PaySuccessActivity opens the detail with fragmentTag 2; Back then shows that tab of my orders
        Intent paid = new Intent(linked, OrderDetailActivity.class).putExtra("order_uid", uid).putExtra("fragmentTag", 2);
        OrderDetailActivity detail = loaded(Robolectric.buildActivity(OrderDetailActivity.class, paid).setup().get());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("order_type"));
    }

    @Test
    public void eachStatusShowsItsTextAndButtons() {
        String address = OrdersFixture.user(2);
        String closed = OrdersFixture.order(address, "i05-1");
        ShopServer.closeBySeller(closed);
        OrderDetailActivity detail = open(closed);
        assertEquals("商家已取消", text(detail, R.id.status));
        assertFalse(shows(detail, R.id.btn_left_detail) || shows(detail, R.id.btn_center_detail) || shows(detail, R.id.btn_right_detail));

        detail = open(OrdersFixture.to(30, OrdersFixture.order(address, "i05-1")));
        assertEquals("待发货", text(detail, R.id.status));
        assertEquals("查看物流", text(detail, R.id.btn_center_detail));
        detail.findViewById(R.id.btn_right_detail).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals("tel:" + detail.getString(R.string.custom_service), dial.getDataString());

        String shipped = OrdersFixture.to(40, OrdersFixture.order(address, "i05-1"));
        detail = open(shipped);
        assertEquals("待收货", text(detail, R.id.status));
        detail.findViewById(R.id.btn_center_detail).performClick();
        Intent express = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals(shipped, express.getStringExtra("order_uid"));

        detail = open(OrdersFixture.to(50, OrdersFixture.order(address, "i05-1")));
        assertEquals("待评价", text(detail, R.id.status));
        assertEquals(List.of("删除订单", "查看物流", "评价订单"), List.of(text(detail, R.id.btn_left_detail),
                text(detail, R.id.btn_center_detail), text(detail, R.id.btn_right_detail)));
    }

    @Test
    public void cancelFromTheDetailAsksThenFinishes() {
        String uid = OrdersFixture.order(OrdersFixture.user(2), "i05-1");
        OrderDetailActivity detail = open(uid);
        detail.findViewById(R.id.btn_center_detail).performClick();
        assertTrue(OrdersFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要取消吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(detail::isFinishing);
        assertEquals(20, OrdersFixture.get(uid).getOrder_status());
    }

    @Test
    public void deleteFromTheDetailAsksThenFinishes() {
        String uid = OrdersFixture.to(50, OrdersFixture.order(OrdersFixture.user(2), "i05-1"));
        OrderDetailActivity detail = open(uid);
        detail.findViewById(R.id.btn_left_detail).performClick();
        assertTrue(OrdersFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要删除吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(OrdersFixture.get(uid));
    }

    @Test
    public void confirmReceiptFromTheDetail() {
        String uid = OrdersFixture.to(40, OrdersFixture.order(OrdersFixture.user(2), "i05-1"));
        OrderDetailActivity detail = open(uid);
        assertEquals("确认收货", text(detail, R.id.btn_right_detail));
        detail.findViewById(R.id.btn_right_detail).performClick();
        TestShop.idleUntil(() -> OrdersFixture.get(uid).getOrder_status() == 50);
    }

    @Test
    public void payFromTheDetailWithUnionPay() {
        String uid = OrdersFixture.order(OrdersFixture.user(2), "i05-1");
        OrderDetailActivity detail = open(uid);
        detail.findViewById(R.id.btn_right_detail).performClick();
        TestShop.idleUntil(() -> detail.findViewById(R.id.union_pay_layout) != null);
        assertTrue(shows(detail, R.id.black_background));
        detail.findViewById(R.id.union_pay_layout).performClick();
        detail.findViewById(R.id.go_to_pay).performClick();
        TestShop.idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();

        PayActivity.answerPaid(ShopServer.startOnce() + "/pay/notify");
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        TestShop.idleUntil(payScreen::isFinishing);
        shadowOf(detail).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        Intent success = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(uid, success.getStringExtra("order_uid"));
        assertEquals("3900", success.getStringExtra("sum_money"));
        assertEquals(30, OrdersFixture.get(uid).getOrder_status());
    }
}

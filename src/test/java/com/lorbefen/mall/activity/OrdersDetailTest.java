/*
 * Opens the order detail screen for orders that the fixture moves to different statuses, and
 * checks the status text, amounts, bottom-bar buttons and where each button or Back leads. Every
 * test starts from a fresh user, and the detail() helper waits until the item list has rows before
 * anything is checked. The screen is also started from a list row, from a deep link and with a
 * fragmentTag extra. The last test stops the screen before the order has loaded.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.fetchOrder;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.texts;
import static com.lorbefen.mall.TestShop.unpaidOrder;
import static com.lorbefen.mall.activity.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.ShopServer;

/** Order detail: what it shows per status, and the actions its buttons take. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersDetailTest {

    /**
     * Looks the id up across the whole decor view, not only the content view.
     */
    private static String shown(OrderDetailActivity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    /**
     * Button texts come in bar order, so they can be compared with List.of.
     */
    private static List<String> buttons(OrderDetailActivity detail) {
        return texts(detail.findViewById(R.id.order_detail_bottom_bar));
    }

    @Test
    public void itemTapInTheListOpensTheDetail() {
        // Two items make both a discount line and a list of more than one row.
        String uid = unpaidOrder(user(2), "i01-1", "i20-1");
        MyOrderActivity orders = myOrders("0");
        ((ListView) row(tab(orders, 0, 1), 0).findViewById(R.id.list)).getChildAt(1).performClick();
        // A tap on an item inside a list row starts the detail with the order's uid as the
        // order_uid extra.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(uid, next.getStringExtra("order_uid"));

        OrderDetailActivity detail = detail(next);
        assertEquals("待支付", shown(detail, R.id.status));
        assertEquals(fetchOrder(uid).getOrder_sn(), shown(detail, R.id.num));
        // The free-shipping label is expected because the order is over 99.
        assertEquals("包邮", shown(detail, R.id.express)); // 满99包邮
        assertEquals(List.of("满199减20：", "-￥20.00"), texts(detail.findViewById(R.id.disCountLay)));
        assertEquals("￥204.00", shown(detail, R.id.total)); // 199.00 + 25.00 - 20.00
        assertTrue(texts(detail.findViewById(R.id.fragmentContainer)).contains("张三  13900000000"));
        assertTrue(texts(detail.findViewById(R.id.list)).containsAll(List.of("无线蓝牙耳机", "燕麦片")));
        // An unpaid order offers cancel and pay.
        assertEquals(List.of("取消订单", "立即支付"), buttons(detail));

        ((ListView) detail.findViewById(R.id.list)).getChildAt(0).performClick();
        // Tapping an item row opens the goods page.
        assertEquals(DetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // With no fragmentTag extra, Back only finishes the screen and starts nothing, unlike the
        // case below.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensTheDetailAndBackAfterPayingGoesToTheTab() {
        String uid = to(30, unpaidOrder(user(2), "i05-1"));
        // There is no order_uid extra here, so the screen has to take the uid from the link's
        // query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/order-detail.html?order_uid=" + uid));
        assertEquals("待发货", shown(detail(link), R.id.status));

        // PaySuccessActivity opens the detail with fragmentTag 2; Back then shows that tab of my orders
        OrderDetailActivity detail = detail(new Intent(TestShop.connect(), OrderDetailActivity.class)
                .putExtra("order_uid", uid).putExtra("fragmentTag", 2));
        // With fragmentTag 2, Back starts my orders instead, and the int tag arrives there as the
        // String "2" in order_type.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("order_type"));
    }

    @Test
    public void eachStatusShowsItsTextAndButtons() {
        // One address is reused, so all four orders belong to the same user.
        String address = user(2);
        String closed = unpaidOrder(address, "i05-1");
        // Closed by the seller, the order shows its own status text and no buttons at all.
        ShopServer.closeBySeller(closed);
        OrderDetailActivity detail = detail(closed);
        assertEquals("商家已取消", shown(detail, R.id.status));
        assertEquals(List.of(), buttons(detail));

        detail = detail(to(30, unpaidOrder(address, "i05-1")));
        assertEquals("待发货", shown(detail, R.id.status));
        assertEquals(List.of("查看物流", "联系客服"), buttons(detail));
        // For a paid order the right button dials customer service; the tel: Uri is built from the
        // string resource.
        detail.findViewById(R.id.btn_right_detail).performClick();
        assertEquals("tel:" + detail.getString(R.string.custom_service), shadowOf(detail).getNextStartedActivity().getDataString());

        String shipped = to(40, unpaidOrder(address, "i05-1"));
        detail = detail(shipped);
        assertEquals("待收货", shown(detail, R.id.status));
        // For a shipped order the center button opens logistics, passing the order's uid.
        detail.findViewById(R.id.btn_center_detail).performClick();
        Intent express = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals(shipped, express.getStringExtra("order_uid"));

        detail = detail(to(50, unpaidOrder(address, "i05-1")));
        assertEquals("待评价", shown(detail, R.id.status));
        assertEquals(List.of("删除订单", "查看物流", "评价订单"), buttons(detail));
    }

    @Test
    public void cancelFromTheDetailAsksThenFinishes() {
        String uid = unpaidOrder(user(2), "i05-1");
        OrderDetailActivity detail = detail(uid);
        // On an unpaid order the center button cancels; method_two confirms in the dialog.
        detail.findViewById(R.id.btn_center_detail).performClick();
        assertTrue(dialogTexts().contains("确定要取消吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(detail::isFinishing);
        // A cancelled order has status 20.
        assertEquals(20, fetchOrder(uid).getOrder_status());
    }

    @Test
    public void deleteFromTheDetailAsksThenFinishes() {
        String uid = to(50, unpaidOrder(user(2), "i05-1"));
        OrderDetailActivity detail = detail(uid);
        // The left button deletes; once deleted, fetchOrder returns null.
        detail.findViewById(R.id.btn_left_detail).performClick();
        assertTrue(dialogTexts().contains("确定要删除吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(fetchOrder(uid));
    }

    @Test
    public void confirmReceiptFromTheDetail() {
        String uid = to(40, unpaidOrder(user(2), "i05-1"));
        OrderDetailActivity detail = detail(uid);
        assertEquals("确认收货", shown(detail, R.id.btn_right_detail));
        detail.findViewById(R.id.btn_right_detail).performClick();
        // The server is waited on first, then the screen, which reloads itself to the
        // awaiting-comment state with its three buttons.
        TestShop.idleUntil(() -> fetchOrder(uid).getOrder_status() == 50);
        TestShop.idleUntil(() -> "待评价".equals(shown(detail, R.id.status)));
        assertEquals(List.of("删除订单", "查看物流", "评价订单"), buttons(detail));
    }

    @Test
    public void leavingWhileTheOrderLoadsKeepsTheAppRunning() {
        String uid = unpaidOrder(user(2), "i05-1");
        // Built by hand rather than with detail(), so the screen can be stopped before its list
        // fills.
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(TestShop.connect(), OrderDetailActivity.class).putExtra("order_uid", uid)).create().start().resume();
        c.pause().stop(); // the order arrives after the state was saved
        // The wait ends only when the late response has filled in the status on the stopped
        // screen.
        TestShop.idleUntil(() -> "待支付".equals(shown(c.get(), R.id.status)));
    }
}

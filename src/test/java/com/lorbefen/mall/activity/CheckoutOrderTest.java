package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import shopstub.ShopServer;

/** The order confirmation (CartOrderActivity2) from the cart and from buy-now, placing the order and paying it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CheckoutOrderTest {
    private String phone;
    private CartOrderActivity2 order;

    @Before
    public void setUp() {
        TestShop.connect();
        phone = CheckoutSupport.login(2);
    }

    @After
    public void tearDown() {
        PayTask.answerPaid(null);
        WXAPIFactory.answerPaid(null);
    }

    /** As ShopCartFragment starts it: every row of the server cart selected. */
    private void openFromCart() {
        TestShop.Result r = new TestShop.Result();
        MKCartCenter.getCartList(r);
        MKCartItem[] rows = ((MKCartResponse) r.await().success).getData().getCart_item_list();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartOrderActivity2.class);
        intent.putExtra("cart_items", new ArrayList<>(Arrays.asList(rows)));
        intent.putExtra("from_shop_cart", true);
        intent.putExtra("source_type", 1);
        open(intent);
    }

    /** As DetailActivity's buy-now starts it: one built line, the seller, source 2. */
    private void openBuyNow(String skuUid, String itemUid, long price, int number) {
        MKCartItem item = new MKCartItem();
        item.setSku_uid(skuUid);
        item.setItem_uid(itemUid);
        item.setItem_name(itemUid);
        item.setSeller_id("1");
        item.setWireless_price(String.valueOf(price));
        item.setNumber(number);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartOrderActivity2.class);
        intent.putExtra("cart_items", new ArrayList<>(Arrays.asList(item)));
        intent.putExtra("SELLER_ID", 1L);
        intent.putExtra("source_type", 2);
        open(intent);
    }

    private void open(Intent intent) {
        order = Robolectric.buildActivity(CartOrderActivity2.class, intent).setup().get();
        TestShop.idleUntil(() -> text(R.id.sum_pay_value).startsWith("需付"));
    }

    private String text(int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    /** Taps 提交订单 and follows to the next screen the order screen starts. */
    private Intent submit() {
        order.findViewById(R.id.cart_order_go_pay).performClick();
        Intent[] next = new Intent[1];
        TestShop.idleUntil(() -> (next[0] = shadowOf(order).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void cartOrderByExpressPlacesAnUnpaidOrderWhenAlipayDoesNotPay() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        CheckoutSupport.addCart("i03-1", 2);
        openFromCart();
        assertEquals("李四  13900000000", text(R.id.consignee_contact));
        // 2 x 89.00, free postage from 99.00
        assertEquals("178.00", text(R.id.totalAmount));
        assertEquals("+￥0.00", text(R.id.expressAmount));
        assertEquals("需付：￥178.00", text(R.id.sum_pay_value));
        ((TextView) order.findViewById(R.id.cart_order_note)).setText("请尽快发货");

        Intent next = submit();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fragmentTag", 0));
        MKOrder placed = CheckoutSupport.order(next.getStringExtra("order_uid"));
        assertEquals(10, placed.getOrder_status());
        assertEquals(1, placed.getDelivery_id());
        assertEquals(17800, placed.getTotal_amount());
        assertEquals("请尽快发货", placed.getUser_memo());
    }

    @Test
    public void buyNowPaidWithAlipayShowsPaySuccess() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        openBuyNow("i05-1", "i05", 2900, 1);
        // bought from the item page, the seller's delivery modes are offered
        TestShop.idleUntil(() -> order.findViewById(R.id.radio_group).getVisibility() == View.VISIBLE);
        assertEquals("需付：￥39.00", text(R.id.sum_pay_value));
        PayTask.answerPaid(ShopServer.startOnce() + "/pay/notify");

        Intent next = submit();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("支付宝支付", next.getStringExtra("pay_type"));
        assertEquals("3900", next.getStringExtra("sum_money"));
        assertEquals(30, CheckoutSupport.order(next.getStringExtra("order_uid")).getOrder_status());
    }

    @Test
    public void weixinPayNeedsWeChatAndPaysThroughItsAnswer() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        openBuyNow("i05-1", "i05", 2900, 1);
        order.findViewById(R.id.weixin_layout).performClick();
        order.findViewById(R.id.cart_order_go_pay).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(order.getPackageManager()).installPackage(weChat);
        WXAPIFactory.answerPaid(ShopServer.startOnce() + "/pay/notify");
        Intent answer = submit();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("微信支付", next.getStringExtra("pay_type"));
        assertEquals(30, CheckoutSupport.order(next.getStringExtra("order_uid")).getOrder_status());
    }
}

package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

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
        TestShop.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        return shadowOf(order).getNextStartedActivity();
    }

    @Test
    public void cartOrderByExpressPlacesAnUnpaidOrderWhenAlipayDoesNotPay() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        CheckoutSupport.addCart("i15-1", 1);
        openFromCart();
        assertEquals("李四  13900000000", text(R.id.consignee_contact));
        // 198.00 reaches free postage (99.00) and the tea gift (100.00), not 满199减20
        assertEquals("198.00", text(R.id.totalAmount));
        assertEquals("+￥0.00", text(R.id.expressAmount));
        assertEquals("需付：￥198.00", text(R.id.sum_pay_value));
        ListView items = order.findViewById(R.id.listView);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("玻璃茶杯", ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.order_product_name)).getText().toString());
        ((TextView) order.findViewById(R.id.cart_order_note)).setText("请尽快发货");

        Intent next = submit();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fragmentTag", 0));
        MKOrder placed = CheckoutSupport.order(next.getStringExtra("order_uid"));
        assertEquals(10, placed.getOrder_status());
        assertEquals(1, placed.getDelivery_id());
        assertEquals(19800, placed.getTotal_amount());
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

    /** Hands a started screen's result back to the order screen, as Android does. */
    private void answer(Intent started, android.app.Activity screen) {
        shadowOf(order).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void balanceAndPointsCoveringAllGoStraightToPaySuccess() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        ShopServer.credit(phone, 5000, 2000);
        openBuyNow("i05-1", "i05", 2900, 1);
        assertEquals("账户余额：50.00", text(R.id.balance_text));
        assertEquals("账户余额：2000", text(R.id.point_text));

        order.findViewById(R.id.point_switch).performClick();
        ((TextView) order.findViewById(R.id.point_edit)).setText("3000");
        // capped by the account (2000), then by 50% of the goods (14.50)
        assertEquals("1450", text(R.id.point_edit));
        assertEquals("-￥14.50", text(R.id.pointAmount));
        order.findViewById(R.id.balance_switch).performClick();
        ((TextView) order.findViewById(R.id.balance_edit)).setText("100");
        // capped by the balance (50.00), then by what is left to pay (39.00 - 14.50)
        assertEquals("24.5", text(R.id.balance_edit));
        assertEquals("需付：￥0.00", text(R.id.sum_pay_value));

        Intent next = submit();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("无", next.getStringExtra("pay_type"));
        assertEquals(30, CheckoutSupport.order(next.getStringExtra("order_uid")).getOrder_status());
    }

    @Test
    public void aChosenCouponLowersTheAmountAndIsSpent() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        TestShop.Result exchanged = new TestShop.Result();
        MKUserCenter.exchangeCoupon("FREE5", exchanged);
        assertNotNull(exchanged.await().success);
        openBuyNow("i05-1", "i05", 2900, 1);

        order.findViewById(R.id.use_coupon_content).performClick();
        Intent started = shadowOf(order).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), started.getComponent().getClassName());
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started).setup().get();
        ListView list = coupons.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        answer(started, coupons);
        assertEquals("-￥5.00", text(R.id.coupon_value));
        assertEquals("需付：￥34.00", text(R.id.sum_pay_value));

        MKOrder placed = CheckoutSupport.order(submit().getStringExtra("order_uid"));
        assertEquals(3400, placed.getTotal_amount());
        assertEquals("5元无门槛券", placed.getCoupon_list()[0].getCoupon_name());
    }

    @Test
    public void anotherAddressIsChosenFromTheAddressList() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        String second = CheckoutSupport.addAddress("王五", "中关村大街3号");
        CheckoutSupport.addCart("i05-1", 1);
        openFromCart();
        assertEquals("李四  13900000000", text(R.id.consignee_contact));

        order.findViewById(R.id.address_layout).performClick();
        Intent started = shadowOf(order).getNextStartedActivity();
        assertEquals(AddressManageActivity.class.getName(), started.getComponent().getClassName());
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class, started).setup().get();
        ListView list = manage.findViewById(R.id.listView);
        TestShop.idleUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        answer(started, manage);
        TestShop.idleUntil(() -> text(R.id.consignee_contact).startsWith("王五"));
        assertEquals("北京市 北京市 朝阳区 中关村大街3号", text(R.id.consignee_address));

        assertEquals(second, CheckoutSupport.order(submit().getStringExtra("order_uid")).getConsignee_uid());
    }

    @Test
    public void storeDeliveryKeepsTheAddressAndTheShopAssignsAStore() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        openBuyNow("i05-1", "i05", 2900, 1);
        TestShop.idleUntil(() -> order.findViewById(R.id.radio_group).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.shopSend).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("李四  13900000000", text(R.id.consignee_contact));

        MKOrder placed = CheckoutSupport.order(submit().getStringExtra("order_uid"));
        assertEquals(3, placed.getDelivery_id());
        assertEquals("朝阳旗舰店", placed.getOrder_store().getStore_name());
    }

    @Test
    public void selfPickupAsksForNameShopAndDateThenPlacesTheOrder() {
        openBuyNow("i05-1", "i05", 2900, 1);
        TestShop.idleUntil(() -> order.findViewById(R.id.radio_group).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.pickupSelf).performClick();
        TestShop.idleUntil(() -> order.findViewById(R.id.pickupName) != null);
        order.findViewById(R.id.cart_order_go_pay).performClick();
        assertEquals("请输入提货人姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) order.findViewById(R.id.pickupName)).setText("赵六");
        ((TextView) order.findViewById(R.id.pickupPhone)).setText("13912345678");
        order.findViewById(R.id.cart_order_go_pay).performClick();
        assertEquals("请选择自提门店", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.addSellerShop).performClick();
        Intent started = shadowOf(order).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra("SELLER_ID", 0));
        StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, started).setup().get();
        ListView list = ((PullToRefreshListView) stores.findViewById(R.id.listView)).getRefreshableView();
        TestShop.idleUntil(() -> list.getAdapter().getItem(2) instanceof MKStore);
        list.performItemClick(null, 2, 0);
        answer(started, stores);
        assertEquals("海淀门店", text(R.id.sellerShopName));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        order.findViewById(R.id.time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        String day = tomorrow.get(Calendar.YEAR) + "年" + (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(day, text(R.id.time));

        MKOrder placed = CheckoutSupport.order(submit().getStringExtra("order_uid"));
        assertEquals(2, placed.getDelivery_id());
        assertEquals("st2", placed.getStore_uid());
        assertEquals(day, placed.getPickup_time());
        assertEquals("赵六", placed.getConsignee().getConsignee());
    }

    @Test
    public void aRefusedOrderLeavesTheBalanceCapAtTheAccount() {
        CheckoutSupport.addAddress("李四", "建国路2号");
        ShopServer.credit(phone, 5000, 0);
        openBuyNow("i05-1", "i05", 2900, 1);
        order.findViewById(R.id.balance_switch).performClick();
        ((TextView) order.findViewById(R.id.balance_edit)).setText("10");
        order.findViewById(R.id.weixin_layout).performClick();
        order.findViewById(R.id.cart_order_go_pay).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        ((TextView) order.findViewById(R.id.balance_edit)).setText("30");
        assertEquals("30", text(R.id.balance_edit));
        assertEquals("需付：￥9.00", text(R.id.sum_pay_value));
    }

    @Test
    public void refusalsShowTheirMessage() {
        openBuyNow("i05-1", "i05", 2900, 1);
        order.findViewById(R.id.cart_order_go_pay).performClick();
        assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());

        // a delisted item: the settlement fails with the shop's message
        MKCartItem item = new MKCartItem();
        item.setSku_uid("i13-1");
        item.setWireless_price("3900");
        item.setNumber(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartOrderActivity2.class)
                .putExtra("cart_items", new ArrayList<>(Arrays.asList(item))).putExtra("source_type", 2);
        Robolectric.buildActivity(CartOrderActivity2.class, intent).setup();
        TestShop.idleUntil(() -> "棒球帽暂不能购买".equals(ShadowToast.getTextOfLatestToast()));
    }
}

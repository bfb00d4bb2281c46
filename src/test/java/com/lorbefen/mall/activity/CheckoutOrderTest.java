/*
 * Runs the order screen end to end under Robolectric. Each test logs in a fresh user, seeds
 * addresses, cart lines, balance, points or coupons on the shop server, opens CartOrderActivity2
 * with the extras that the cart or buy-now sends, and waits until the payable sum is shown.
 * Submitting follows the next screen that gets started, and the placed order is fetched back from
 * the server to check its amount, delivery, store and status. The payment SDK entry points are
 * given the notify URL to call through answerPaid, so a payment counts only when the shop accepts
 * that notify. Started screens report back through answer.
 */
package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.CartOrderDiscountFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import shopstub.ShopServer;

/** The order screen (CartOrderActivity2) from the cart and from buy-now, placing the order, paying it (or again), pay success. */
@Config(qualifiers = "w360dp-h640dp")
public class CheckoutOrderTest extends ShellKit {
    /**
     * Kept so that balance and points can be credited to the logged-in account.
     */
    private String phone;
    /**
     * Set by open; text, answer and submit all read this field, so a test must open a screen
     * before using them.
     */
    private CartOrderActivity2 order;

    @Before
    public void setUp() {
        phone = TestShop.loginNewUser("13932");
    }

    @After
    public void tearDown() {
        // The payment answers are static, so clearing them after each test keeps a paid answer
        // from reaching the next test.
        PayTask.answerPaid(null);
        WXAPIFactory.answerPaid(null);
        PayActivity.answerPaid(null);
    }

    /** As ShopCartFragment starts it: every row of the server cart selected. */
    private void openFromCart() {
        TestShop.Result r = new TestShop.Result();
        MKCartCenter.getCartList(r);
        // The whole server cart is passed on, which is how the screen sees every line selected.
        MKCartItem[] rows = ((MKCartResponse) r.await().success).getData().getCart_item_list();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartOrderActivity2.class);
        intent.putExtra("cart_items", new ArrayList<>(Arrays.asList(rows)));
        intent.putExtra("from_shop_cart", true);
        intent.putExtra("source_type", 1);
        open(intent);
    }

    /** As DetailActivity's buy-now starts it: one built line, the seller, source 2. */
    private static Intent buyNow(String skuUid, long price) {
        MKCartItem item = new MKCartItem();
        item.setSku_uid(skuUid);
        // The price is in cents as a string, so 2900 stands for 29.00.
        item.setWireless_price(String.valueOf(price));
        item.setNumber(1);
        return new Intent(RuntimeEnvironment.getApplication(), CartOrderActivity2.class)
                .putExtra("cart_items", new ArrayList<>(Arrays.asList(item))).putExtra("SELLER_ID", 1L).putExtra("source_type", 2);
    }

    /** Buys i05 (29.00, plus 10.00 postage) now; the seller's delivery modes are offered. */
    private void openBuyNow() {
        open(buyNow("i05-1", 2900));
        // The delivery choice shows only after the seller's modes load, so waiting here keeps
        // tests from tapping store delivery or pickup before those controls exist.
        TestShop.idleUntil(() -> order.findViewById(R.id.radio_group).getVisibility() == View.VISIBLE);
    }

    private void open(Intent intent) {
        order = Robolectric.buildActivity(CartOrderActivity2.class, intent).setup().get();
        // The payable label is checked by its prefix, which shows that the settlement has been
        // computed and drawn.
        TestShop.idleUntil(() -> text(R.id.sum_pay_value).startsWith("需付"));
    }

    private String text(int id) {
        return TestShop.text(order, id);
    }

    /** Hands a started screen's result back to the order screen, as Android does. */
    private void answer(Activity screen) {
        // Replays the result with the started screen's own intent, then drains the main looper so
        // the order screen has redrawn before any assertion.
        shadowOf(order).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Taps 提交订单 and follows to the next screen the order screen starts. */
    private Intent submit() {
        click(order, R.id.cart_order_go_pay);
        // The wait only peeks, and getNextStartedActivity then removes the intent, so the next
        // call sees only screens started after it.
        TestShop.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        return shadowOf(order).getNextStartedActivity();
    }

    @Test
    public void cartOrderByExpressPlacesAnUnpaidOrderWhenAlipayDoesNotPay() {
        TestShop.addAddress("李四", "建国路2号");
        CheckoutSupport.addCart("i15-1", 1);
        openFromCart();
        // Name and phone are joined by two spaces; the phone number is the one TestShop.addAddress
        // stores.
        assertEquals("李四  13900000000", text(R.id.consignee_contact));
        // 198.00 reaches free postage (99.00) and the tea gift (100.00), not 满199减20
        assertEquals("198.00", text(R.id.totalAmount));
        assertEquals("+￥0.00", text(R.id.expressAmount));
        assertEquals("需付：￥198.00", text(R.id.sum_pay_value));
        ListView items = order.findViewById(R.id.listView);
        // Two rows: the item, then the gift it earned.
        assertEquals(2, items.getAdapter().getCount());
        // the gift row (an icon, then the name) follows its item
        assertTrue(TestShop.text(items.getAdapter().getView(1, null, items).findViewById(R.id.order_product_name)).endsWith("玻璃茶杯"));
        type(order, R.id.cart_order_note, "请尽快发货");

        Intent next = submit();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // An order left unpaid hands the detail screen fragmentTag 1; the paid paths below go to
        // pay success instead.
        assertEquals(1, next.getIntExtra("fragmentTag", 0));
        MKOrder placed = TestShop.fetchOrder(next.getStringExtra("order_uid"));
        // Status 10 here, whereas every paid path in this class expects 30.
        assertEquals(10, placed.getOrder_status());
        assertEquals(1, placed.getDelivery_id());
        // Amounts on the server are in cents: 19800 is the 198.00 shown.
        assertEquals(19800, placed.getTotal_amount());
        assertEquals("请尽快发货", placed.getUser_memo());
    }

    @Test
    public void buyNowPaidWithAlipayShowsPaySuccess() {
        TestShop.addAddress("李四", "建国路2号");
        openBuyNow();
        // 29.00 for the item plus 10.00 postage, because the goods stay under the 99.00
        // free-postage line.
        assertEquals("需付：￥39.00", text(R.id.sum_pay_value));
        // The answer is set before submit, so the Alipay call made during submit posts to the
        // notify route that the shop accepts.
        PayTask.answerPaid(ShopServer.startOnce() + "/pay/notify");

        Intent next = submit();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("支付宝支付", next.getStringExtra("pay_type"));
        // sum_money travels as cents in a string.
        assertEquals("3900", next.getStringExtra("sum_money"));
        assertEquals(30, TestShop.fetchOrder(next.getStringExtra("order_uid")).getOrder_status());
    }

    @Test
    public void weixinPayNeedsWeChatAndPaysThroughItsAnswer() {
        TestShop.addAddress("李四", "建国路2号");
        openBuyNow();
        click(order, R.id.weixin_layout);
        click(order, R.id.cart_order_go_pay);
        // Without the WeChat package installed, payment is refused with a toast and no screen is
        // started.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a PackageInfo with the WeChat package name is enough for the installed check
        // to pass.
        shadowOf(order.getPackageManager()).installPackage(weChat);
        // WeChat answers through WXPayEntryActivity: unpaid leads to the order, paid to pay success
        assertEquals(OrderDetailActivity.class.getName(), weChatAnswer().getComponent().getClassName());
        // a notify the shop refuses (an unknown route: HTTP 200 with a failure code) leaves it unpaid too
        WXAPIFactory.answerPaid(ShopServer.startOnce() + "/pay/notify/unknown");
        assertEquals(OrderDetailActivity.class.getName(), weChatAnswer().getComponent().getClassName());
        WXAPIFactory.answerPaid(ShopServer.startOnce() + "/pay/notify");
        Intent next = weChatAnswer();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("微信支付", next.getStringExtra("pay_type"));
        assertEquals(30, TestShop.fetchOrder(next.getStringExtra("order_uid")).getOrder_status());
    }

    private Intent weChatAnswer() {
        Intent answer = submit();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXPayEntryActivity from the intent the order screen started plays WeChat's
        // callback; the screen it starts next shows whether the order counts as paid.
        return shadowOf(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get()).getNextStartedActivity();
    }

    @Test
    public void balanceAndPointsCoveringAllGoStraightToPaySuccess() {
        TestShop.addAddress("李四", "建国路2号");
        // Credits a balance of 5000 cents (50.00) and 2000 points to this account.
        ShopServer.credit(phone, 5000, 2000);
        openBuyNow();
        assertEquals("账户余额：50.00", text(R.id.balance_text));
        assertEquals("账户余额：2000", text(R.id.point_text));

        click(order, R.id.point_switch);
        type(order, R.id.point_edit, "3000");
        // capped by the account (2000), then by 50% of the goods (14.50)
        assertEquals("1450", text(R.id.point_edit));
        assertEquals("-￥14.50", text(R.id.pointAmount));
        click(order, R.id.balance_switch);
        type(order, R.id.balance_edit, "10");
        // The second entry replaces the first, leaving 0.29 of balance in use.
        type(order, R.id.balance_edit, "0.29");
        assertEquals("-￥0.29", text(R.id.balanceAmount));
        click(order, R.id.weixin_layout);
        click(order, R.id.cart_order_go_pay);
        // The WeChat refusal comes before any order is placed, and the balance limits are checked
        // again afterwards.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        click(order, R.id.alipay_layout);
        // Switching back to Alipay keeps the payment method valid for the final submit.
        type(order, R.id.balance_edit, "100");
        // capped by the balance (50.00, even after a refused order), then by what is left to pay (39.00 - 14.50)
        assertEquals("24.5", text(R.id.balance_edit));
        // 24.50 of balance plus 14.50 of points covers the whole 39.00.
        assertEquals("需付：￥0.00", text(R.id.sum_pay_value));
        // 98 points are 0.98, which leaves 38.02 for the balance to cover.
        type(order, R.id.point_edit, "98");
        type(order, R.id.balance_edit, "100"); // capped by what is left to pay (39.00 - 0.98)
        assertEquals("38.02", text(R.id.balance_edit));

        Intent next = submit();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        // When balance and points pay everything, no external payment runs and the pay type extra
        // records none.
        assertEquals("无", next.getStringExtra("pay_type"));
        assertEquals(30, TestShop.fetchOrder(next.getStringExtra("order_uid")).getOrder_status());
    }

    @Test
    public void aChosenCouponLowersTheAmountAndIsSpent() {
        TestShop.addAddress("李四", "建国路2号");
        TestShop.Result exchanged = new TestShop.Result();
        // The coupon is taken by code before the screen opens, so the settlement can offer it.
        MKUserCenter.exchangeCoupon("FREE5", exchanged);
        assertNotNull(exchanged.await().success);
        openBuyNow();

        click(order, R.id.use_coupon_content);
        CouponActivity coupons = follow(order, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.listView);
        // Picks the first coupon, the only one this user holds.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        answer(coupons);
        assertEquals("-￥5.00", text(R.id.coupon_value));
        // 39.00 less the 5.00 coupon.
        assertEquals("需付：￥34.00", text(R.id.sum_pay_value));

        MKOrder placed = TestShop.fetchOrder(submit().getStringExtra("order_uid"));
        // The server total matches the screen: 3400 cents.
        assertEquals(3400, placed.getTotal_amount());
        assertEquals("5元无门槛券", placed.getCoupon_list()[0].getCoupon_name());
    }

    @Test
    public void anotherAddressIsChosenFromTheAddressList() {
        TestShop.addAddress("李四", "建国路2号");
        String second = TestShop.addAddress("王五", "中关村大街3号");
        CheckoutSupport.addCart("i05-1", 1);
        openFromCart();
        assertEquals("李四  13900000000", text(R.id.consignee_contact));

        click(order, R.id.address_layout);
        AddressManageActivity manage = follow(order, AddressManageActivity.class);
        ListView list = manage.findViewById(R.id.listView);
        TestShop.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the second address added, whose uid was kept for the final check.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        answer(manage);
        TestShop.idleUntil(() -> text(R.id.consignee_contact).startsWith("王五"));
        // This screen joins the region and the street with spaces, not the hyphens used on the
        // edit screen.
        assertEquals("北京市 北京市 朝阳区 中关村大街3号", text(R.id.consignee_address));

        // The placed order carries the uid of the address chosen from the list, not the first one.
        assertEquals(second, TestShop.fetchOrder(submit().getStringExtra("order_uid")).getConsignee_uid());
    }

    @Test
    public void storeDeliveryKeepsTheAddressAndTheShopAssignsAStore() {
        TestShop.addAddress("李四", "建国路2号");
        openBuyNow();
        click(order, R.id.shopSend);
        // Draining the looper lets the delivery change redraw before the address line is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("李四  13900000000", text(R.id.consignee_contact));

        MKOrder placed = TestShop.fetchOrder(submit().getStringExtra("order_uid"));
        assertEquals(3, placed.getDelivery_id());
        // No store was chosen on the screen; the store on the order comes from the server.
        assertEquals("朝阳旗舰店", placed.getOrder_store().getStore_name());
    }

    @Test
    public void selfPickupAsksForNameShopAndDateThenPlacesTheOrder() {
        openBuyNow();
        click(order, R.id.pickupSelf);
        // Picking up in person swaps in the pickup fields, so pickupName is null until the swap
        // has happened.
        TestShop.idleUntil(() -> order.findViewById(R.id.pickupName) != null);
        click(order, R.id.cart_order_go_pay);
        // Checks run in order: the pickup name first, then the store, and only then the time.
        assertEquals("请输入提货人姓名", ShadowToast.getTextOfLatestToast());
        type(order, R.id.pickupName, "赵六");
        type(order, R.id.pickupPhone, "13912345678");
        click(order, R.id.cart_order_go_pay);
        assertEquals("请选择自提门店", ShadowToast.getTextOfLatestToast());

        click(order, R.id.addSellerShop);
        StoreListActivity stores = follow(order, StoreListActivity.class);
        assertEquals(1L, stores.getIntent().getLongExtra("SELLER_ID", 0));
        ListView list = ((PullToRefreshListView) stores.findViewById(R.id.listView)).getRefreshableView();
        // Stores load asynchronously, so the test waits until position 2 holds an MKStore before
        // clicking it.
        TestShop.idleUntil(() -> list.getAdapter().getItem(2) instanceof MKStore);
        list.performItemClick(null, 2, 0);
        answer(stores);
        assertEquals("海淀门店", text(R.id.sellerShopName));

        pickDay(-1);
        // A day before today is refused with a toast, and the time field keeps no value.
        assertEquals("提货时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        String day = pickDay(1);
        // Tomorrow is accepted and written in the same form that pickDay returns.
        assertEquals(day, text(R.id.time));

        MKOrder placed = TestShop.fetchOrder(submit().getStringExtra("order_uid"));
        assertEquals(2, placed.getDelivery_id());
        assertEquals("st2", placed.getStore_uid());
        // The pickup time is sent to the server as the same text the screen shows.
        assertEquals(day, placed.getPickup_time());
        // The pickup person's name becomes the order's consignee.
        assertEquals("赵六", placed.getConsignee().getConsignee());
    }

    /** Picks today plus days in the date dialog; returns that day as the screen writes it. */
    private String pickDay(int days) {
        Calendar day = Calendar.getInstance();
        // Adding days through Calendar handles month and year rollover, so the target stays a real
        // date.
        day.add(Calendar.DAY_OF_MONTH, days);
        click(order, R.id.time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate uses Calendar's zero-based month, the same as the dialog.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming goes through the positive button, as a user's tap would, so the screen's date
        // listener runs.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The month is shifted to one-based and nothing is padded: the fifth of January becomes
        // year + "年1月5日".
        return day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日";
    }

    @Test
    public void refusalsShowTheirMessage() {
        openBuyNow();
        click(order, R.id.cart_order_go_pay);
        // No address was added, so submitting is refused before anything reaches the shop.
        assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());

        // a delisted item: the settlement fails with the shop's message
        Robolectric.buildActivity(CartOrderActivity2.class, buyNow("i13-1", 3900)).setup();
        TestShop.idleUntil(() -> "棒球帽暂不能购买".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnpaidOrderIsPaidAgainWithUnionPayFromItsDetail() {
        // Places an unpaid order on the server directly, without the order screen.
        String orderUid = TestShop.unpaidOrder(TestShop.addAddress("李四", "建国路2号"), "i05-1");
        // as the order screen leaves an unpaid order
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_uid", orderUid).putExtra("fragmentTag", 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestShop.idleUntil(() -> "立即支付".equals(TestShop.text(detail.findViewById(R.id.btn_right_detail))));
        detail.findViewById(R.id.btn_right_detail).performClick();
        shadowOf(getMainLooper()).idle();
        // The pay panel shows the order's 39.00.
        assertEquals("39.00", TestShop.text(detail.findViewById(R.id.pay_type_price)));
        detail.findViewById(R.id.weixin_layout).performClick();
        // the chosen one shows the check alone, as the order screen's choice does
        assertTrue(detail.findViewById(R.id.weixin_select).getBackground() instanceof ColorDrawable);
        detail.findViewById(R.id.union_pay_layout).performClick();
        // Choosing UnionPay clears the WeChat mark, so at most one method appears selected.
        assertEquals("", TestShop.text(detail.findViewById(R.id.weixin_select)));
        assertTrue(detail.findViewById(R.id.union_select).getBackground() instanceof ColorDrawable);

        PayActivity.answerPaid(ShopServer.startOnce() + "/pay/notify");
        detail.findViewById(R.id.go_to_pay).performClick();
        // The detail screen starts PayActivity for a result; the test builds that activity itself
        // and waits until it finishes.
        TestShop.idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        TestShop.idleUntil(pay::isFinishing);
        // The pay result goes back with the very intent that was started, which is how the detail
        // screen pairs it with its request.
        shadowOf(detail).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("银联支付", next.getStringExtra("pay_type"));
        assertEquals(30, TestShop.fetchOrder(orderUid).getOrder_status());
    }

    @Test
    public void paySuccessShowsThePaymentAndLeadsToTheOrderOrHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("order_uid", "o9").putExtra("sum_money", "3900").putExtra("pay_type", "支付宝支付");
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        assertEquals("订单号：o9", TestShop.text(success.findViewById(R.id.order_uid)));
        // "3900" cents is shown as 39.00.
        assertEquals("付款金额：￥39.00元", TestShop.text(success.findViewById(R.id.pay_money)));
        assertEquals("付款方式：支付宝支付", TestShop.text(success.findViewById(R.id.pay_type)));

        // getNextStartedActivity removes each intent, so each of the three exits is checked on its
        // own start.
        success.findViewById(R.id.pay_success_order).performClick();
        assertOrderDetail(shadowOf(success).getNextStartedActivity());
        ((ViewGroup) success.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        assertOrderDetail(shadowOf(success).getNextStartedActivity());
        // Back is sent straight to onKeyDown and, like the other two exits, leads to the order
        // with fragmentTag 2.
        success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOrderDetail(shadowOf(success).getNextStartedActivity());
        success.findViewById(R.id.pay_success_back_home).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home opens MainActivity with the home tab's tag.
        assertEquals(HomeFragment.TAG, home.getStringExtra("tag"));
    }

    private static void assertOrderDetail(Intent next) {
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o9", next.getStringExtra("order_uid"));
        assertEquals(2, next.getIntExtra("fragmentTag", 0));
    }

    @Test
    public void theOlderOrderScreenShowsARefusedSettlement() {
        // setClass swaps the target to the older screen but keeps the buy-now extras.
        Intent intent = buyNow("i13-1", 3900).setClass(RuntimeEnvironment.getApplication(), CartOrderActivity.class);
        CartOrderActivity older = start(CartOrderActivity.class, intent);
        TestShop.idleUntil(() -> "棒球帽暂不能购买".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the older screen has no view with the cover id.
        assertTrue(older.findViewById(R.id.cover) == null);
    }

    @Test
    public void aSettlementWithoutCouponsToOfferShowsItsTotal() {
        openBuyNow();
        // The discount part is the fragment held in discountContainer, and it is fed settlement
        // responses directly.
        CartOrderDiscountFragment discount = (CartOrderDiscountFragment) order.getSupportFragmentManager().findFragmentById(R.id.discountContainer);
        // no discount list, then a promotion with no coupon left to take
        discount.update(MKSettlementResponse.parseModel("{\"data\":{\"settlement_info\":{\"total_price\":3900}}}", MKSettlementResponse.class));
        discount.update(MKSettlementResponse.parseModel("{\"data\":{\"settlement_info\":{\"total_price\":2900,"
                + "\"discount_info_list\":[{\"discount_amount\":500,\"available_coupon_list\":[]}]}}}", MKSettlementResponse.class));
        // The second update wins: 2900 cents is shown as 29.00, and neither response stops the
        // update.
        assertEquals("29.00", text(R.id.totalAmount));
    }

    @Test
    public void leavingTheOrderWhileItsPaymentIsAskedForIsQuiet() {
        String orderUid = TestShop.unpaidOrder(TestShop.addAddress("李四", "建国路2号"), "i05-1");
        ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_uid", orderUid)).setup();
        OrderDetailActivity detail = screen.get();
        TestShop.idleUntil(() -> "立即支付".equals(TestShop.text(detail.findViewById(R.id.btn_right_detail))));
        detail.findViewById(R.id.btn_right_detail).performClick();
        shadowOf(getMainLooper()).idle();
        detail.findViewById(R.id.union_pay_layout).performClick();
        // An array holds the flag because the listener lambda can capture only effectively final
        // locals.
        boolean[] answered = {false};
        // Marks when the payment request to MKUrl.GET_PAYMENT finishes, however it ends.
        RequestQueue.RequestFinishedListener<Object> seen = r -> answered[0] |= r.getUrl().startsWith(MKUrl.GET_PAYMENT);
        // The queue comes from the MKNetwork singleton, so the listener is removed afterwards to
        // keep it out of later tests.
        MKNetwork.getInstance().getRequestQueue().addRequestFinishedListener(seen);
        detail.findViewById(R.id.go_to_pay).performClick();
        screen.pause().stop().destroy(); // the user leaves before the shop answers
        // Waiting for the request to finish lets the screen's callback run after the screen has
        // been destroyed.
        TestShop.idleUntil(() -> answered[0]);
        MKNetwork.getInstance().getRequestQueue().removeRequestFinishedListener(seen);
        // A destroyed screen starts no pay activity once the shop answers.
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
    }
}

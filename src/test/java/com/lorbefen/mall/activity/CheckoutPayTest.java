package com.lorbefen.mall.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopstub.ShopServer;

/** Paying an unpaid order again (UnionPay), and the pay success screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CheckoutPayTest {

    @After
    public void tearDown() {
        PayActivity.answerPaid(null);
    }

    @Test
    public void unpaidOrderIsPaidWithUnionPayFromItsDetail() {
        TestShop.connect();
        CheckoutSupport.login(3);
        MKOrder order = new MKOrder();
        MKOrder.OrderItem line = order.new OrderItem();
        line.setSku_uid("i05-1");
        line.setNumber(1);
        order.setOrder_item_list(new MKOrder.OrderItem[]{line});
        order.setDelivery_id(1);
        order.setPayment_id(1);
        order.setConsignee_uid(CheckoutSupport.addAddress("李四", "建国路2号"));
        TestShop.Result added = new TestShop.Result();
        MKOrderCenter.addOrder(order, added);
        String orderUid = ((MKAddOrderResponse) added.await().success).getData().getOrder_uid();

        // as the order screen leaves an unpaid order
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_uid", orderUid).putExtra("fragmentTag", 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestShop.idleUntil(() -> "立即支付".equals(((TextView) detail.findViewById(R.id.btn_right_detail)).getText().toString()));
        detail.findViewById(R.id.btn_right_detail).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("39.00", ((TextView) detail.findViewById(R.id.pay_type_price)).getText().toString());
        detail.findViewById(R.id.weixin_layout).performClick();
        // the chosen one shows the check alone, like the order screen's choice
        assertTrue(detail.findViewById(R.id.weixin_select).getBackground() instanceof ColorDrawable);
        detail.findViewById(R.id.union_pay_layout).performClick();
        assertEquals("", ((TextView) detail.findViewById(R.id.weixin_select)).getText().toString());
        assertTrue(detail.findViewById(R.id.union_select).getBackground() instanceof ColorDrawable);

        PayActivity.answerPaid(ShopServer.startOnce() + "/pay/notify");
        detail.findViewById(R.id.go_to_pay).performClick();
        TestShop.idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        TestShop.idleUntil(pay::isFinishing);
        shadowOf(detail).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("银联支付", next.getStringExtra("pay_type"));
        assertEquals(30, CheckoutSupport.order(orderUid).getOrder_status());
    }

    @Test
    public void paySuccessShowsThePaymentAndLeadsToTheOrderOrHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("order_uid", "o9").putExtra("sum_money", "3900").putExtra("pay_type", "支付宝支付");
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        assertEquals("订单号：o9", ((TextView) success.findViewById(R.id.order_uid)).getText().toString());
        assertEquals("付款金额：￥39.00元", ((TextView) success.findViewById(R.id.pay_money)).getText().toString());
        assertEquals("付款方式：支付宝支付", ((TextView) success.findViewById(R.id.pay_type)).getText().toString());

        success.findViewById(R.id.pay_success_order).performClick();
        assertOrderDetail(shadowOf(success).getNextStartedActivity());
        ((ViewGroup) success.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        assertOrderDetail(shadowOf(success).getNextStartedActivity());
        success.findViewById(R.id.pay_success_back_home).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, home.getStringExtra("tag"));

        success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOrderDetail(shadowOf(success).getNextStartedActivity());
    }

    private static void assertOrderDetail(Intent next) {
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o9", next.getStringExtra("order_uid"));
        assertEquals(2, next.getIntExtra("fragmentTag", 0));
    }
}

/*
 * Opens the refund form from an item row of the order detail and checks its prefilled cap, its
 * validation toasts, how the amount field limits and cuts input, and the refund line written into
 * the form fragment's arguments. An item of a shipped order goes through the service choice screen
 * first, and a gift item has no refund button. The last test starts the form directly with amounts
 * in cents to check the prefilled value.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.fetchOrder;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.unpaidOrder;
import static com.lorbefen.mall.activity.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.utils.JSONUtil;
import com.google.gson.JsonParser;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

/** Refund of one item, from its row in the order detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersRefundTest {

    private static View item(OrderDetailActivity detail, int position) {
        return ((ListView) detail.findViewById(R.id.list)).getChildAt(position);
    }

    /**
     * Clicks submit and waits until that exact toast is the latest one.
     */
    private static void submit(RefundFragmentActivity refund, String toast) {
        refund.findViewById(R.id.refund_submit).performClick();
        TestShop.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refundOfAnUnshippedItemWithReasonAmountAndDescription() {
        String uid = to(30, unpaidOrder(user(3), "i05-1"));
        OrderDetailActivity detail = detail(uid);
        assertEquals("申请退款", text(item(detail, 0), R.id.refund));
        item(detail, 0).findViewById(R.id.refund).performClick();
        RefundFragmentActivity refund = Robolectric.buildActivity(RefundFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View form = refund.getWindow().getDecorView();
        EditText amount = refund.findViewById(R.id.ed_amount);
        // The amount is prefilled with the full cap of 29.00.
        assertEquals("29.00", amount.getText().toString());
        assertEquals("最多29.00元", text(form, R.id.tv_max_amount));
        assertEquals("仅退款", text(form, R.id.spinner_service));
        submit(refund, "请选择退款原因");

        TestShop.idleUntil(() -> {
            // The tap is repeated inside the wait until a dialog appears.
            refund.findViewById(R.id.layout_reason).performClick(); // the reasons may still be on their way
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // Item 1 of the reason list is the quality reason shown below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("商品质量问题", text(form, R.id.tv_reason));
        amount.setText("");
        submit(refund, "请输入退款金额");
        amount.setText("100");
        // An amount over the cap is replaced by the cap with one decimal, "29.0".
        assertEquals("29.0", amount.getText().toString());
        amount.setText("12.345");
        // A third decimal is dropped, not rounded: 12.345 becomes 12.34.
        assertEquals("12.34", amount.getText().toString());
        amount.setText("19.99"); // the form writes the cents into the refund line the screen sends
        Serializable line = refund.getSupportFragmentManager().findFragmentById(R.id.refund_container).getArguments().getSerializable("obj");
        // The refund line in the fragment's "obj" argument holds the amount in cents: 19.99 gives
        // "1999".
        assertEquals("1999", JsonParser.parseString(JSONUtil.objectToJson(line)).getAsJsonObject().get("refund_amount").getAsString());
        ((EditText) refund.findViewById(R.id.ed_desc)).setText("线头开了");
        submit(refund, "退款申请已提交");
        assertTrue(refund.isFinishing());

        MKOrder order = fetchOrder(uid);
        // After the request the order's status is 70 and item 0 has refund_status 1.
        assertEquals(70, order.getOrder_status());
        assertEquals(1, order.getOrder_item_list()[0].getRefund_status());
        // The detail is opened again to see the refund state in the status and the item row.
        detail = detail(uid);
        assertEquals("退款中", text(detail.getWindow().getDecorView(), R.id.status));
        assertEquals("已申请退款", text(item(detail, 0), R.id.refund_status));
        assertEquals(View.GONE, item(detail, 0).findViewById(R.id.refund).getVisibility());
    }

    @Test
    public void shippedItemChoosesTheServiceAndAGiftHasNoRefund() {
        // The second row is a gift added by the promotion, so the wait is for two rows.
        OrderDetailActivity detail = detail(to(40, unpaidOrder(user(3), "i15-1"))); // 茶叶满100赠茶杯
        TestShop.idleUntil(() -> item(detail, 1) != null);
        // The gift's name starts with three spaces.
        assertEquals("   玻璃茶杯", text(item(detail, 1), R.id.name));
        assertEquals(View.GONE, item(detail, 1).findViewById(R.id.refund).getVisibility());

        item(detail, 0).findViewById(R.id.refund).performClick();
        RefundServiceChooseActivity choose = Robolectric.buildActivity(RefundServiceChooseActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Choosing return-and-refund finishes the choice screen and opens the form with that
        // service.
        choose.findViewById(R.id.refund_return).performClick();
        assertTrue(choose.isFinishing());
        RefundFragmentActivity refund = Robolectric.buildActivity(RefundFragmentActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        assertEquals("退货退款", text(refund.getWindow().getDecorView(), R.id.spinner_service));
        // The cap for this shipped item is 198.00.
        assertEquals("最多198.00元", text(refund.getWindow().getDecorView(), R.id.tv_max_amount));
    }

    @Test
    public void aCapOfOneYuanTenIsPrefilledAsItIs() {
        TestShop.connect();
        // as an item row starts it: 1.00 paid and a 0.10 merchant discount
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundFragmentActivity.class)
                .putExtra("order_uid", "o1").putExtra("sku_uid", "i05-1").putExtra("amount", 100L).putExtra("discount_amount", 10L);
        RefundFragmentActivity refund = Robolectric.buildActivity(RefundFragmentActivity.class, intent).setup().get();
        // The 1.00 paid plus the 0.10 discount make 100 + 10 = 110 cents, shown with both decimals
        // as 1.10.
        assertEquals("1.10", ((EditText) refund.findViewById(R.id.ed_amount)).getText().toString());
    }
}

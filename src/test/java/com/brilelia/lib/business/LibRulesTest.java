package com.brilelia.lib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlement;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;
import com.lorbefen.mall.activity.OrdersFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;

/** The shop's rules the order jobs rest on, through the lib's centres as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {

    private static long balance() {
        Result r = new Result();
        MKUserCenter.getMyWealth(1, r);
        return ((MKWealthResponse) r.await().success).getData().getWealth_account_list()[0].getAmount();
    }

    private static MKCoupon[] coupons(int status) {
        Result r = new Result();
        MKUserCenter.getCouponList(status, 0, 10, r);
        return ((MKCouponResponse) r.await().success).getData().getCoupon_list();
    }

    @Test
    public void settlementTotalsWithAPromotionACouponAndBalance_andCancelGivesThemBack() {
        String address = OrdersFixture.user(6);
        ShopServer.credit(OrdersFixture.phone, 10000, 0);
        Result exchange = new Result();
        MKUserCenter.exchangeCoupon("FREE5", exchange);
        exchange.await();

        Result settle = new Result();
        MKCartCenter.getSettlement(List.of(new MKCartOrder("i01-1", 1, 19900)), address, settle);
        MKSettlement s = ((MKSettlementResponse) settle.await().success).getData().getSettlement_info();
        assertEquals(List.of(19900L, 2000L, 0L), List.of(s.getTotal_price(), s.getDiscount_amount(), s.getDelivery_fee()));
        MKWealth cash = s.getWealth_account_list()[0];
        cash.setAmount(5000);

        MKOrder order = new MKOrder();
        MKOrder.OrderItem line = order.new OrderItem();
        line.setSku_uid("i01-1");
        line.setNumber(1);
        order.setOrder_item_list(new MKOrder.OrderItem[]{line});
        order.setDelivery_id(1);
        order.setPayment_id(3);
        order.setConsignee_uid(address);
        order.setCoupon_list(coupons(30));
        order.setWealth_account_list(new MKWealth[]{cash});
        Result add = new Result();
        MKOrderCenter.addOrder(order, add);
        String uid = ((MKAddOrderResponse) add.await().success).getData().getOrder_uid();

        MKOrder placed = TestShop.fetchOrder(uid);
        assertEquals(12400, placed.getTotal_amount()); // 199.00 - 20.00 满199减20 - 5.00 coupon - 50.00 balance
        assertEquals(0, placed.getDelivery_fee());
        List<String> discounts = new ArrayList<>();
        for (MKOrder.Order_discount d : placed.getOrder_discount_list()) {
            discounts.add(d.getDiscount_code() + ":" + d.getDiscount_amount());
        }
        assertEquals(List.of("3:2000", "4:500", "1:5000"), discounts);
        assertEquals(5000, balance());
        assertEquals(0, coupons(30).length);

        Result cancel = new Result();
        MKOrderCenter.cancelOrder(uid, cancel);
        assertNotNull(cancel.await().success);
        assertEquals(10000, balance());
        assertEquals(1, coupons(30).length);
    }

    @Test
    public void orderStateMovesOnlyByCancelOfUnpaidAndReceiptOfShipped() {
        String address = OrdersFixture.user(6);
        String unpaid = TestShop.unpaidOrder(address, "i05-1");
        Result early = new Result();
        MKOrderCenter.receiptOrder(new String[]{unpaid}, early);
        assertTrue(early.await().fail.getMsg().endsWith("尚未发货"));
        Result cancel = new Result();
        MKOrderCenter.cancelOrder(unpaid, cancel);
        assertNotNull(cancel.await().success);
        assertEquals(20, TestShop.fetchOrder(unpaid).getOrder_status());
        Result again = new Result();
        MKOrderCenter.cancelOrder(unpaid, again);
        assertEquals("当前订单不能取消", again.await().fail.getMsg());

        String shipped = OrdersFixture.to(40, TestShop.unpaidOrder(address, "i05-1"));
        Result late = new Result();
        MKOrderCenter.cancelOrder(shipped, late);
        assertNotNull(late.await().fail);
        Result receipt = new Result();
        MKOrderCenter.receiptOrder(new String[]{shipped}, receipt);
        assertNotNull(receipt.await().success);
        assertEquals(50, TestShop.fetchOrder(shipped).getOrder_status());
    }

    @Test
    public void aConsigneeMadeDefaultIsTheOnlyDefault() {
        OrdersFixture.user(6);
        assertEquals(List.of("张三:true"), defaults());
        String second = TestShop.addAddress("李四", "文二路2号");
        Result set = new Result();
        MKConsigneeCenter.setDefaultConsignee(second, set);
        assertNotNull(set.await().success);
        assertEquals(List.of("张三:false", "李四:true"), defaults());
    }

    private static List<String> defaults() {
        Result list = new Result();
        MKConsigneeCenter.getConsigneeList(list);
        List<String> defaults = new ArrayList<>();
        for (MKConsignee each : ((MKConsigneeListResponse) list.await().success).getData().getConsignee_list()) {
            defaults.add(each.getConsignee() + ":" + each.getIs_default());
        }
        return defaults;
    }
}

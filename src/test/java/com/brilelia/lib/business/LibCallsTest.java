/*
 * Calls library methods end to end against the test shop server under Robolectric; each request is
 * awaited through a Result listener. Tests build state with OrdersFixture and TestShop helpers: a
 * user, an address, orders, or orders passed through OrdersFixture.to. Most then check both paths,
 * the server's refusal message and a non-null success.
 */
package com.brilelia.lib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.statistic.MKOrderStatistic;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;
import com.lorbefen.mall.activity.OrdersFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The lib calls that no screen makes, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class LibCallsTest {

    @Test
    public void itemCommentIsAddedForAnItemOfTheOrderAndListed() {
        // The order holds only sku i05-1, so a comment on i01 is refused with the server's message
        // while one on i05 is accepted.
        String uid = OrdersFixture.to(50, TestShop.unpaidOrder(OrdersFixture.user(5), "i05-1"));
        Result other = new Result();
        MKItemCenter.addComment("i01", uid, "标题", "不错", other);
        assertEquals("订单中没有该商品", other.await().fail.getMsg());
        Result added = new Result();
        MKItemCenter.addComment("i05", uid, "标题", "不错", added);
        assertNotNull(added.await().success);
        // Listing comments for the same item must succeed once one has been added.
        Result list = new Result();
        MKItemCenter.commentList("i05", 0, 10, list);
        assertNotNull(list.await().success);
    }

    @Test
    public void orderStatisticCountsOrdersByStatus() {
        String address = OrdersFixture.user(5);
        // Two orders stay unpaid and a third goes through to(40, ...); the assertion expects the
        // two under initial and the third under delivered.
        TestShop.unpaidOrder(address, "i05-1");
        TestShop.unpaidOrder(address, "i05-1");
        OrdersFixture.to(40, TestShop.unpaidOrder(address, "i05-1"));
        Result r = new Result();
        MKOrderCenter.getOrderStatistic(r);
        MKOrderStatistic counts = ((MKOrderStatisticResponse) r.await().success).getData();
        // List.of keeps order, so the four counts compare by position: initial, payed, delivered,
        // receipted.
        assertEquals(List.of(2, 0, 1, 0), List.of(counts.getInitial_order_num(), counts.getPayed_order_num(),
                counts.getDelivered_order_num(), counts.getReceipted_order_num()));
    }

    @Test
    public void applyRefundOfAPaidOrderWithAReason() {
        String address = OrdersFixture.user(5);
        Result unpaid = new Result();
        // A refund on a still-unpaid order is refused; the order passed through to(30, ...) is
        // accepted, and the shop then reports status 70 for it.
        MKOrderCenter.applyRefund(TestShop.unpaidOrder(address, "i05-1"), "不想要了", unpaid);
        assertEquals("当前订单不能退款", unpaid.await().fail.getMsg());
        String uid = OrdersFixture.to(30, TestShop.unpaidOrder(address, "i05-1"));
        Result r = new Result();
        MKOrderCenter.applyRefund(uid, "不想要了", r);
        assertNotNull(r.await().success);
        assertEquals(70, TestShop.fetchOrder(uid).getOrder_status());
    }

    @Test
    public void modifyPasswordChecksTheOldOne() {
        OrdersFixture.user(5);
        Result wrong = new Result();
        // The argument order is phone, new password, old password: "000000" as the old one is
        // refused and "123456" is accepted.
        MKUserCenter.modifyPassword(OrdersFixture.phone, "654321", "000000", wrong);
        assertEquals("原密码错误", wrong.await().fail.getMsg());
        Result r = new Result();
        MKUserCenter.modifyPassword(OrdersFixture.phone, "654321", "123456", r);
        assertNotNull(r.await().success);
        // Clearing the tokens makes the login below depend on the new password 654321 rather than
        // on a stored session.
        MKUserCenter.clearToken();
        Result login = new Result();
        MKUserCenter.login(OrdersFixture.phone, "654321", 1, login);
        assertNotNull(login.await().success);
    }

    @Test
    public void authInfoIsAddedAndReadForTheLoggedInUserOnly() {
        // No user is logged in yet, so the first read must fail with the login-required message.
        TestShop.connect();
        Result anonymous = new Result();
        MKUserCenter.getUserAuthInfo(anonymous);
        assertEquals("请先登录", anonymous.await().fail.getMsg());
        // The add and the read after this call are expected to succeed, so OrdersFixture.user
        // leaves a user logged in.
        OrdersFixture.user(5);
        Result added = new Result();
        // A freshly constructed MKAuthInfo is accepted by the add call.
        MKUserCenter.addUserAuthInfo(new MKAuthInfo(), added);
        assertNotNull(added.await().success);
        Result read = new Result();
        MKUserCenter.getUserAuthInfo(read);
        assertNotNull(read.await().success);
    }

    @Test
    public void couponIsAvailableOnlyWhenTheOrderReachesItsThreshold() {
        TestShop.connect();
        Result login = new Result();
        MKUserCenter.login("13800138000", "123456", 1, login); // the seed user, read only: cp101 满100减10
        // await only waits; the login result is not checked, so a failed login would surface as
        // failing coupon checks.
        login.await();
        Result small = new Result();
        // Only the third argument differs between the two calls: 2900 falls short of the 100.00
        // threshold and 19900 reaches it, consistent with amounts in fen of 29.00 and 199.00.
        MKUserCenter.couponIsAvailable(List.of(new MKCartOrder("i05-1", 1, 2900)), "cp101", small);
        assertEquals("订单金额未满100.00元", small.await().fail.getMsg());
        Result enough = new Result();
        MKUserCenter.couponIsAvailable(List.of(new MKCartOrder("i01-1", 1, 19900)), "cp101", enough);
        assertNotNull(enough.await().success);
    }
}

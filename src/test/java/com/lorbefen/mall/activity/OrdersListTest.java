package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.OrderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
}

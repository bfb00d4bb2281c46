package com.lorbefen.mall.activity;

import static com.lorbefen.mall.activity.ShellKit.click;
import static com.lorbefen.mall.activity.ShellKit.main;
import static com.lorbefen.mall.activity.ShellKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab of the seed user (read only): the account summary and the entries it offers. */
@RunWith(RobolectricTestRunner.class)
public class ShellMineTest {

    @After
    public void tearDown() {
        ShellKit.destroyAll();
    }

    private static MainActivity mine() {
        TestShop.connect();
        TestShop.Result in = new TestShop.Result();
        MKUserCenter.login("13800138000", "123456", 1, in);
        assertNotNull(in.await().success);
        MainActivity main = main();
        click(main, R.id.navigation_mine_lay);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG).isVisible());
        TestShop.idleUntil(() -> "2".equals(text(main, R.id.couponNum)) && !"0".equals(text(main, R.id.userPoint))
                && "演示用户".equals(text(main, R.id.user_name)) && main.findViewById(R.id.cover) == null);
        return main;
    }

    @Test
    public void mineShowsNameBadgesBalancePointsAndCoupons() {
        MainActivity main = mine();
        assertEquals("500.00 元", text(main, R.id.user_balance));
        assertEquals("2000", text(main, R.id.userPoint));
        assertEquals(View.GONE, main.findViewById(R.id.unpay_num).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.unsend_num).getVisibility());
        assertEquals("1", text(main, R.id.unreceive_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreceive_num).getVisibility());
        assertEquals("1", text(main, R.id.uncomment_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.uncomment_num).getVisibility());
    }

    @Test
    public void mineEntriesOpenTheirScreens() {
        MainActivity main = mine();
        int[] orders = {R.id.all_order_layout, R.id.unpay_layout, R.id.unsend_layout, R.id.unreceive_layout, R.id.uncomment_layout};
        for (int i = 0; i < orders.length; i++) {
            click(main, orders[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i), next.getStringExtra("order_type"));
        }
        int[] rows = {R.id.mine_coupon, R.id.mine_address, R.id.mine_collection, R.id.mine_history, R.id.mine_setting};
        Class<?>[] screens = {CouponManageActivity.class, AddressManageActivity.class, MyCollectionActivity.class,
                MyHistoryActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        click(main, R.id.mine_point);
        Intent rules = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18731/point-rule.html", rules.getStringExtra(WebViewActivity.URL));
    }
}

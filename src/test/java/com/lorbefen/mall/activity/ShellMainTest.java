/*
 * Tests MainActivity through Robolectric: the bottom tabs, the back key, the login gate on the
 * cart tab, a page link resolved to a tab, the update dialog shown at start, and the Mine tab of
 * the seed account. Tab state is checked two ways, by the isSelected flag of each tab layout and,
 * through shown, by whether the fragment under that tab's tag is visible. Tests that need the Mine
 * tab log in through MKUserCenter first, then wait in mine until every figure on that tab has
 * loaded, so the assertions that follow read settled values.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.idleUntil;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.registered;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity: tabs, links, back/exit, the automatic update check; the Mine tab of the seed user (read only). */
public class ShellMainTest extends ShellKit {

    /**
     * Looks the fragment up by tag in the support fragment manager; findFragmentByTag returns null
     * for a tab that was never added, so this throws a NullPointerException for such a tab rather
     * than returning false.
     */
    private static boolean shown(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    /**
     * Sends only the key-down event of Back to dispatchKeyEvent, then idles the main looper so the
     * screen's reaction, such as a toast or finish, has run before the next check.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void tabsSwitchAndBackGoesHomeThenExitsOnSecondPress() {
        MainActivity main = main();
        assertTrue(shown(main, HomeFragment.TAG));
        click(main, R.id.navigation_classify_lay);
        assertTrue(main.findViewById(R.id.navigation_classify_lay).isSelected());
        assertFalse(main.findViewById(R.id.navigation_main_lay).isSelected());
        assertTrue(shown(main, ClassifyFragment.TAG));
        assertFalse(shown(main, HomeFragment.TAG));
        // Each tab's icon-font text switches between a selected string and a normal string from
        // resources.
        assertEquals(main.getString(R.string.iconFontClassifyStated), text(main, R.id.navigation_classify_icon_font));
        assertEquals(main.getString(R.string.iconFontHomeNormal), text(main, R.id.navigation_main_icon_font));

        // Back on any other tab returns to the home tab without leaving the app.
        back(main);
        assertTrue(shown(main, HomeFragment.TAG));
        assertTrue(main.findViewById(R.id.navigation_main_lay).isSelected());
        // On the home tab the first Back only shows a toast; a second one right after it finishes
        // the activity.
        back(main);
        assertEquals("再按一次返回键退出", toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cartTabAsksForLoginAndOpensAfterPhoneLogin() {
        registered("13950000001", "abc123");
        MainActivity main = main();
        click(main, R.id.navigation_cart_lay);
        // Without a login, a click on the cart keeps the home tab selected and starts
        // LoginActivity with the cart's tag as loginContext.
        assertTrue(main.findViewById(R.id.navigation_main_lay).isSelected());
        // peekNextStartedActivity leaves the intent queued, so follow can still take it on the
        // next line.
        assertEquals(ShopCartFragment.TAG, shadowOf(main).peekNextStartedActivity().getStringExtra("loginContext"));

        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.phone, "13950000001");
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        idleUntil(login::isFinishing);
        // After a phone login the stored user name is the phone number itself, and the main screen
        // has moved to the cart tab.
        assertEquals("13950000001", MKStorage.getStringValue("user_name", ""));
        assertTrue(main.findViewById(R.id.navigation_cart_lay).isSelected());
        assertTrue(shown(main, ShopCartFragment.TAG));
    }

    @Test
    public void pageLinkOpensItsTab() {
        // A view intent for the categories page, limited to this app's package, must resolve to
        // MainActivity; started with that intent, the screen selects the classify tab.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/categories.html"))
                .setPackage(ctx.getPackageName());
        assertEquals(MainActivity.class.getName(), ctx.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = start(MainActivity.class, link);
        assertTrue(main.findViewById(R.id.navigation_classify_lay).isSelected());
        assertTrue(shown(main, ClassifyFragment.TAG));
    }

    @Test
    public void startOffersNewerVersionAndLaterCloses() {
        // Lowering the installed version name in the shadow package manager makes the server's
        // version newer, so the update dialog appears.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "0.9.0";
        main();
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("检测到新版本v1.0.0", text(dialog(), R.id.update_title));
        // Of the dialog's buttons, method_two is shown and method_three hidden; a click on
        // method_one closes the dialog.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.method_two).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.method_three).getVisibility());
        dialog().findViewById(R.id.method_one).performClick();
        assertFalse(dialog().isShowing());
    }

    /**
     * Logs the seed account in directly, opens the Mine tab, and waits until the coupon count,
     * points and name have arrived and the cover view is gone. Points are only checked to differ
     * from "0" here, so the wait ends on any loaded value; the exact figure is asserted by the
     * test.
     */
    private MainActivity mine() {
        TestShop.Result in = new TestShop.Result();
        MKUserCenter.login("13800138000", "123456", 1, in);
        succeeded(in);
        MainActivity main = main();
        click(main, R.id.navigation_mine_lay);
        assertTrue(shown(main, MineFragment.TAG));
        idleUntil(() -> "2".equals(text(main, R.id.couponNum)) && !"0".equals(text(main, R.id.userPoint))
                && "演示用户".equals(text(main, R.id.user_name)) && main.findViewById(R.id.cover) == null);
        return main;
    }

    @Test
    public void mineShowsNameBadgesBalancePointsAndCoupons() {
        MainActivity main = mine();
        assertEquals("500.00 元", text(main, R.id.user_balance));
        assertEquals("2000", text(main, R.id.userPoint));
        // Order badges with no count stay hidden, and those with a count show it.
        assertEquals(View.GONE, main.findViewById(R.id.unpay_num).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.unsend_num).getVisibility());
        assertEquals("1", text(main, R.id.unreceive_num));
        assertEquals("1", text(main, R.id.uncomment_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreceive_num).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.uncomment_num).getVisibility());
    }

    @Test
    public void mineEntriesOpenTheirScreens() {
        MainActivity main = mine();
        // The five order entries open MyOrderActivity with order_type set to their index as a
        // string, from "0" for all_order_layout to "4" for uncomment_layout.
        int[] orders = {R.id.all_order_layout, R.id.unpay_layout, R.id.unsend_layout, R.id.unreceive_layout, R.id.uncomment_layout};
        for (int i = 0; i < orders.length; i++) {
            click(main, orders[i]);
            Intent next = next(main);
            assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i), next.getStringExtra("order_type"));
        }
        int[] rows = {R.id.mine_coupon, R.id.mine_address, R.id.mine_collection, R.id.mine_history, R.id.mine_setting};
        // rows and screens pair up by index: each row must open the screen at the same position.
        Class<?>[] screens = {CouponManageActivity.class, AddressManageActivity.class, MyCollectionActivity.class,
                MyHistoryActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        // The points entry opens a web view whose URL extra is the points-rule page.
        click(main, R.id.mine_point);
        assertEquals("http://127.0.0.1:18731/point-rule.html", follow(main, WebViewActivity.class)
                .getIntent().getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void tabsStillSwitchAfterTheScreenIsRecreated() {
        // Built directly, so the test tears the controller down itself at the end rather than
        // leaving it to ShellKit.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(ctx, MainActivity.class).putExtra("tag", HomeFragment.TAG)).setup();
        c.recreate(); // as after a rotation
        idle();
        // After recreation the fragments restored under their tags must still follow tab clicks:
        // home is shown first, then classify replaces it.
        assertTrue(shown(c.get(), HomeFragment.TAG));
        click(c.get(), R.id.navigation_classify_lay);
        assertTrue(shown(c.get(), ClassifyFragment.TAG));
        assertFalse(shown(c.get(), HomeFragment.TAG));
        c.pause().stop().destroy();
    }
}

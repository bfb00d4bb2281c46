package com.lorbefen.mall.activity;

import static com.lorbefen.mall.activity.ShellKit.click;
import static com.lorbefen.mall.activity.ShellKit.dialog;
import static com.lorbefen.mall.activity.ShellKit.follow;
import static com.lorbefen.mall.activity.ShellKit.main;
import static com.lorbefen.mall.activity.ShellKit.start;
import static com.lorbefen.mall.activity.ShellKit.text;
import static com.lorbefen.mall.activity.ShellKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: tabs, links, back/exit, the automatic update check. */
@RunWith(RobolectricTestRunner.class)
public class ShellMainTest {

    @After
    public void tearDown() {
        ShellKit.destroyAll();
    }

    private static boolean shown(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellKit.idle();
    }

    @Test
    public void tabsSwitchAndBackGoesHomeThenExitsOnSecondPress() {
        TestShop.connect();
        MainActivity main = main();
        assertTrue(main.findViewById(R.id.navigation_main_lay).isSelected());
        assertTrue(shown(main, HomeFragment.TAG));

        click(main, R.id.navigation_classify_lay);
        assertTrue(main.findViewById(R.id.navigation_classify_lay).isSelected());
        assertFalse(main.findViewById(R.id.navigation_main_lay).isSelected());
        assertTrue(shown(main, ClassifyFragment.TAG));
        assertFalse(shown(main, HomeFragment.TAG));
        assertEquals(main.getString(R.string.iconFontClassifyStated), text(main, R.id.navigation_classify_icon_font));
        assertEquals(main.getString(R.string.iconFontHomeNormal), text(main, R.id.navigation_main_icon_font));

        back(main);
        assertTrue(shown(main, HomeFragment.TAG));
        assertTrue(main.findViewById(R.id.navigation_main_lay).isSelected());
        assertFalse(main.isFinishing());

        back(main);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cartTabAsksForLoginAndOpensAfterPhoneLogin() {
        ShellKit.registered("13950000001", "abc123");
        MainActivity main = main();
        click(main, R.id.navigation_cart_lay);
        assertTrue(main.findViewById(R.id.navigation_main_lay).isSelected());

        Intent toLogin = shadowOf(main).peekNextStartedActivity();
        assertEquals(ShopCartFragment.TAG, toLogin.getStringExtra("loginContext"));
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.phone, "13950000001");
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        TestShop.idleUntil(login::isFinishing);

        assertEquals("13950000001", MKStorage.getStringValue("user_name", ""));
        assertTrue(main.findViewById(R.id.navigation_cart_lay).isSelected());
        assertTrue(shown(main, ShopCartFragment.TAG));
    }

    @Test
    public void pageLinkOpensItsTab() {
        Context ctx = TestShop.connect();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/categories.html"))
                .setPackage(ctx.getPackageName());
        assertEquals(MainActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = start(MainActivity.class, link);
        assertTrue(main.findViewById(R.id.navigation_classify_lay).isSelected());
        assertTrue(shown(main, ClassifyFragment.TAG));
    }

    @Test
    public void startOffersNewerVersionAndLaterCloses() {
        Context ctx = TestShop.connect();
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "0.9.0";
        MainActivity main = main();
        TestShop.idleUntil(() -> dialog() != null && dialog().isShowing());

        View update = dialog().findViewById(R.id.update_title).getRootView();
        assertEquals("检测到新版本v1.0.0", ShellKit.text(dialog(), R.id.update_title));
        assertEquals(View.VISIBLE, update.findViewById(R.id.method_two).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.method_three).getVisibility());
        update.findViewById(R.id.method_one).performClick();
        assertFalse(dialog().isShowing());
    }
}

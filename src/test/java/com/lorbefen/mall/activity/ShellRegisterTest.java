package com.lorbefen.mall.activity;

import static com.lorbefen.mall.activity.ShellKit.click;
import static com.lorbefen.mall.activity.ShellKit.follow;
import static com.lorbefen.mall.activity.ShellKit.main;
import static com.lorbefen.mall.activity.ShellKit.start;
import static com.lorbefen.mall.activity.ShellKit.text;
import static com.lorbefen.mall.activity.ShellKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Registering with an SMS code, and binding a phone to a WeChat account (or leaving without). */
@RunWith(RobolectricTestRunner.class)
public class ShellRegisterTest {

    @After
    public void tearDown() {
        ShellKit.destroyAll();
    }

    /** Types the phone, sends the code, waits for the countdown, then types the code and password. */
    private static void fill(Activity a, String phone, String pwd) {
        type(a, R.id.phone, phone);
        click(a, R.id.send_msg);
        TestShop.idleUntil(() -> text(a, R.id.send_msg).startsWith("剩余"));
        assertFalse(a.findViewById(R.id.send_msg).isClickable());
        type(a, R.id.sms_text, ShopServer.lastSmsCode(phone));
        type(a, R.id.password, pwd);
    }

    /** A WeChat sign-in of a new account, as LoginActivity leaves it, and the Bind screen it opens. */
    private static ActivityController<BindActivity> bindAfterWeChat(Context ctx) {
        TestShop.Result wx = new TestShop.Result();
        MKUserCenter.loginByWx("wx-" + System.nanoTime(), wx);
        assertNotNull(wx.await().success);
        return Robolectric.buildActivity(BindActivity.class,
                new Intent(ctx, BindActivity.class).putExtra("loginContext", MineFragment.TAG)).setup();
    }

    @Test
    public void mineTabLeadsThroughLoginToRegisterAndBack() {
        TestShop.connect();
        MainActivity main = main();
        click(main, R.id.navigation_mine_lay);
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.register);
        assertTrue(login.isFinishing());
        RegisterActivity register = follow(login, RegisterActivity.class);

        fill(register, "13950000021", "pass21");
        click(register, R.id.regist);
        TestShop.idleUntil(register::isFinishing);
        assertEquals("13950000021", MKStorage.getStringValue("user_name", ""));
        assertTrue(main.findViewById(R.id.navigation_mine_lay).isSelected());
        TestShop.idleUntil(() -> "13950000021".equals(text(main, R.id.user_name)));
    }

    @Test
    public void registerChecksPhoneAndPasswordFirst() {
        Context ctx = TestShop.connect();
        RegisterActivity register = start(RegisterActivity.class, new Intent(ctx, RegisterActivity.class));
        type(register, R.id.phone, "1395000");
        click(register, R.id.send_msg);
        assertEquals("请正确输入手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShopServer.lastSmsCode("1395000"));

        type(register, R.id.phone, "13950000022");
        type(register, R.id.sms_text, "123456");
        type(register, R.id.password, "abc");
        click(register, R.id.regist);
        assertEquals("请输入6至16位的字母与数字的密码", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindShowsTheServersRefusalThenBindsThePhone() {
        ActivityController<BindActivity> c = bindAfterWeChat(TestShop.connect());
        BindActivity bind = c.get();
        fill(bind, "13950000031", "pass31");
        type(bind, R.id.sms_text, "000000");
        click(bind, R.id.regist);
        TestShop.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        type(bind, R.id.sms_text, ShopServer.lastSmsCode("13950000031"));
        click(bind, R.id.regist);
        TestShop.idleUntil(bind::isFinishing);
        c.pause().stop().destroy();
        assertTrue(MKUserCenter.isLogin());
        assertNull(shadowOf(bind).getNextStartedActivity());

        MKUserCenter.clearToken();
        TestShop.Result relogin = new TestShop.Result();
        MKUserCenter.login("13950000031", "pass31", 1, relogin);
        assertNotNull(relogin.await().success);
    }

    @Test
    public void leavingBindUnboundLogsOutToHome() {
        ActivityController<BindActivity> c = bindAfterWeChat(TestShop.connect());
        BindActivity bind = c.get();
        bind.onBackPressed();
        assertTrue(bind.isFinishing());
        c.pause().stop().destroy();
        assertFalse(MKUserCenter.isLogin());
        assertEquals(" ", MKStorage.getStringValue("user_name", ""));
        Intent home = shadowOf(bind).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, home.getStringExtra("tag"));
    }
}

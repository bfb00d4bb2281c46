package com.lorbefen.mall.activity;

import static com.lorbefen.mall.activity.ShellKit.click;
import static com.lorbefen.mall.activity.ShellKit.follow;
import static com.lorbefen.mall.activity.ShellKit.start;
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
import android.content.pm.PackageInfo;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopstub.ShopServer;

/** LoginActivity: account kinds, password eye, forgotten password, WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellLoginTest {

    @After
    public void tearDown() {
        ShellKit.destroyAll();
    }

    private static LoginActivity login(Context ctx) {
        return start(LoginActivity.class, new Intent(ctx, LoginActivity.class).putExtra("loginContext", MineFragment.TAG));
    }

    @Test
    public void loginTakesEmailRejectsOtherNamesAndStaysOnWrongPassword() {
        LoginActivity login = login(TestShop.connect());
        type(login, R.id.phone, "demo");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        assertEquals("请正确输入用户账号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone, "demo@example.com");
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        TestShop.idleUntil(() -> login.findViewById(R.id.cover) == null);
        assertFalse(login.isFinishing());
        assertFalse(MKUserCenter.isLogin());

        type(login, R.id.password, "123456");
        click(login, R.id.login);
        TestShop.idleUntil(login::isFinishing);
        assertEquals("演示用户", MKStorage.getStringValue("user_name", ""));
        assertEquals("INV1001", MKStorage.getStringValue("selfCode", ""));
    }

    @Test
    public void passwordEyeShowsAndHidesOnEveryScreen() {
        Context ctx = TestShop.connect();
        for (Class<? extends Activity> cls : Arrays.asList(LoginActivity.class, RegisterActivity.class, BindActivity.class)) {
            Activity a = start(cls, new Intent(ctx, cls));
            EditText pwd = a.findViewById(R.id.password);
            type(a, R.id.password, "secret1");
            click(a, R.id.password_view);
            assertEquals(cls.getSimpleName(), InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
            assertEquals(7, pwd.getSelectionEnd());
            click(a, R.id.password_view);
            assertEquals(cls.getSimpleName(), InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
        }
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        ShellKit.registered("13950000011", "old111");
        LoginActivity login = login(TestShop.connect());
        click(login, R.id.forget_password);
        assertTrue(login.isFinishing());
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);

        type(forget, R.id.phone, "13950000011");
        click(forget, R.id.send_msg);
        TestShop.idleUntil(() -> ShopServer.lastSmsCode("13950000011") != null);
        TestShop.idleUntil(() -> ShellKit.text(forget, R.id.send_msg).startsWith("剩余"));
        type(forget, R.id.sms_text, ShopServer.lastSmsCode("13950000011"));
        type(forget, R.id.password, "new222");
        click(forget, R.id.reset_password);
        TestShop.idleUntil(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        MKUserCenter.clearToken();
        TestShop.Result relogin = new TestShop.Result();
        MKUserCenter.login("13950000011", "new222", 1, relogin);
        assertNotNull(relogin.await().success);
    }

    @Test
    public void weChatLoginOfANewAccountOpensBind() {
        Context ctx = TestShop.connect();
        LoginActivity plain = login(ctx);
        assertEquals(View.GONE, plain.findViewById(R.id.weixin_layout).getVisibility());
        ShellKit.destroy(plain);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        LoginActivity login = login(ctx);
        click(login, R.id.weixin_login);
        follow(login, WXEntryActivity.class);
        TestShop.idleUntil(login::isFinishing);

        assertTrue(MKUserCenter.isLogin());
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(MineFragment.TAG, bind.getStringExtra("loginContext"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

/*
 * Drives the account screens through Robolectric against the stub shop server. Each test starts an
 * activity through ShellKit, types into its fields and clicks, then checks toasts, whether the
 * screen finished, the stored user fields and the next started intent. SMS codes are read back
 * from ShopServer after the send button is clicked, so any flow that needs a code either goes
 * through fill or repeats its send-then-read steps. Login state lives in the static MKUserCenter
 * and MKStorage. relogin and bindAfterWeChat call MKUserCenter directly to set or check that state
 * outside any screen, and ShellKit clears the token after every test.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.idleUntil;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.registered;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import shopstub.ShopServer;

/** Login (phone, e-mail, WeChat), the password eye, forgotten password, registering, binding a phone. */
public class ShellAccountTest extends ShellKit {

    /**
     * Every login screen here is opened with MineFragment.TAG as its loginContext extra; the
     * WeChat test checks that this same value is handed on to the bind screen.
     */
    private LoginActivity login() {
        return start(LoginActivity.class, new Intent(ctx, LoginActivity.class).putExtra("loginContext", MineFragment.TAG));
    }

    /** Types the phone, sends the code, sees the countdown, then types the code and password. */
    private static void fill(Activity a, String phone, String pwd) {
        type(a, R.id.phone, phone);
        click(a, R.id.send_msg);
        // Reading the code only after the button label changes to the countdown ties the read to a
        // code that was actually requested for this phone.
        idleUntil(() -> text(a, R.id.send_msg).startsWith("剩余"));
        // While the countdown runs, the send button must not accept another click.
        assertFalse(a.findViewById(R.id.send_msg).isClickable());
        // This is the right code for the phone, so a test that wants a wrong one overwrites this
        // field after fill, as the register and bind tests do.
        type(a, R.id.sms_text, ShopServer.lastSmsCode(phone));
        type(a, R.id.password, pwd);
    }

    /**
     * Checks a phone and password on the server with no screen involved; the token is cleared
     * first so the check starts logged out, and succeeded fails the test unless the result carries
     * a success value.
     */
    private static void relogin(String phone, String pwd) {
        MKUserCenter.clearToken();
        TestShop.Result in = new TestShop.Result();
        MKUserCenter.login(phone, pwd, 1, in);
        succeeded(in);
    }

    @Test
    public void loginTakesEmailRejectsOtherNamesAndStaysOnWrongPassword() {
        LoginActivity login = login();
        // A name that is neither a phone number nor an e-mail address is refused at once: the
        // toast is read right after the click, with no waiting.
        type(login, R.id.phone, "demo");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        assertEquals("请正确输入用户账号", toast());

        // An e-mail address with the wrong password: the wait ends when the cover view has left
        // the layout, and then the screen must still be open and no one logged in.
        type(login, R.id.phone, "demo@example.com");
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        idleUntil(() -> login.findViewById(R.id.cover) == null);
        assertFalse(login.isFinishing() || MKUserCenter.isLogin());

        // With the right password the screen finishes and the seed user's name and self code are
        // stored.
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        idleUntil(login::isFinishing);
        assertEquals("演示用户", MKStorage.getStringValue("user_name", ""));
        assertEquals("INV1001", MKStorage.getStringValue("selfCode", ""));
    }

    @Test
    public void passwordEyeShowsAndHidesOnEveryScreen() {
        // The same checks run on all three screens with a password field and an eye button; the
        // class name in each message tells which screen failed.
        for (Class<? extends Activity> cls : Arrays.asList(LoginActivity.class, RegisterActivity.class, BindActivity.class)) {
            Activity a = start(cls);
            EditText pwd = a.findViewById(R.id.password);
            type(a, R.id.password, "secret1");
            click(a, R.id.password_view);
            // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the class bits of
            // the input type do not affect the check.
            assertEquals(cls.getSimpleName(), InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
            // After the input type changes, the cursor must stay at the end of the seven-character
            // text.
            assertEquals(7, pwd.getSelectionEnd());
            click(a, R.id.password_view);
            assertEquals(cls.getSimpleName(), InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
        }
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        // Seeds an account with an old password before any screen opens.
        registered("13950000011", "old111");
        LoginActivity login = login();
        // The link finishes the login screen and starts the reset screen, which follow then opens
        // from the started intent.
        click(login, R.id.forget_password);
        assertTrue(login.isFinishing());
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.phone, "13950000011");
        click(forget, R.id.send_msg);
        idleUntil(() -> text(forget, R.id.send_msg).startsWith("剩余"));
        type(forget, R.id.sms_text, ShopServer.lastSmsCode("13950000011"));
        type(forget, R.id.password, "new222");
        click(forget, R.id.reset_password);
        idleUntil(forget::isFinishing);
        assertEquals("密码重置成功", toast());
        // The new password must now work on the server.
        relogin("13950000011", "new222");
    }

    @Test
    public void weChatLoginOfANewAccountOpensBindThenLogsStraightIn() {
        LoginActivity plain = login();
        // Without WeChat on the device the WeChat row is hidden; this screen is destroyed so that
        // a fresh one is started after the package is added.
        assertEquals(View.GONE, plain.findViewById(R.id.weixin_layout).getVisibility());
        destroy(plain);

        // Adds a package record under WeChat's package name to the shadow package manager; the
        // next login screen is then expected to offer WeChat.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        LoginActivity login = login();
        assertFalse(shadowOf((Application) ctx).hasReceiverForIntent(new Intent("WE_CHAT_CODE_RESP_SUCCESS"))); // the code stays in the app
        click(login, R.id.weixin_login);
        follow(login, WXEntryActivity.class);
        idleUntil(login::isFinishing);
        assertTrue(MKUserCenter.isLogin());
        assertTrue(shadowOf((Application) ctx).getBroadcastIntents().isEmpty());
        // For a new WeChat account the finished login screen has started the bind screen, carrying
        // the same loginContext.
        Intent bind = next(login);
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(MineFragment.TAG, bind.getStringExtra("loginContext"));
        BindActivity binding = start(BindActivity.class, bind);
        fill(binding, "13950000032", "pass32");
        click(binding, R.id.regist);
        idleUntil(binding::isFinishing);
        // Both screens are closed so that the second sign-in starts from a new login screen.
        destroy(binding);
        destroy(login);

        // the device's WeChat account is bound now: its next sign-in logs straight in, with no bind screen
        MKUserCenter.clearToken();
        LoginActivity again = login();
        click(again, R.id.weixin_login);
        follow(again, WXEntryActivity.class);
        idleUntil(again::isFinishing);
        assertTrue(MKUserCenter.isLogin());
        // This time the finished login screen has started nothing.
        assertNull(next(again));
    }

    @Test
    public void mineTabLeadsThroughLoginToRegisterAndBack() {
        MainActivity main = main();
        // Without a login, the Mine tab leads to LoginActivity.
        click(main, R.id.navigation_mine_lay);
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.register);
        assertTrue(login.isFinishing());
        RegisterActivity register = follow(login, RegisterActivity.class);
        fill(register, "13950000021", "pass21");
        // Replaces the right code that fill typed with a wrong one; the server's refusal arrives
        // as a toast and the screen stays open.
        type(register, R.id.sms_text, "000000");
        click(register, R.id.regist);
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
        type(register, R.id.sms_text, ShopServer.lastSmsCode("13950000021"));
        click(register, R.id.regist);
        idleUntil(register::isFinishing);
        // After registering, the main screen is on the Mine tab and, once it has loaded, shows the
        // new phone number as the user name.
        assertTrue(main.findViewById(R.id.navigation_mine_lay).isSelected());
        idleUntil(() -> "13950000021".equals(text(main, R.id.user_name)));
    }

    @Test
    public void registerChecksPhoneAndPasswordFirst() {
        RegisterActivity register = start(RegisterActivity.class);
        // A seven-digit number is refused at the send button, and the stub server holds no code
        // for it.
        type(register, R.id.phone, "1395000");
        click(register, R.id.send_msg);
        assertEquals("请正确输入手机号码", toast());
        assertNull(ShopServer.lastSmsCode("1395000"));

        type(register, R.id.phone, "13950000022");
        // A three-character password is refused right after the click, with an arbitrary code
        // typed, and the screen stays open.
        type(register, R.id.sms_text, "123456");
        type(register, R.id.password, "abc");
        click(register, R.id.regist);
        assertEquals("请输入6至16位的字母与数字的密码", toast());
        assertFalse(register.isFinishing());
    }

    /** The Bind screen LoginActivity opens after a WeChat sign-in of a new account. */
    private ActivityController<BindActivity> bindAfterWeChat() {
        TestShop.Result wx = new TestShop.Result();
        // System.nanoTime keeps the WeChat code different on every call, so no two tests sign in
        // with the same one.
        MKUserCenter.loginByWx("wx-" + System.nanoTime(), wx);
        succeeded(wx);
        // Built directly rather than through start, so ShellKit does not track it and the caller
        // must tear it down through the returned controller.
        return Robolectric.buildActivity(BindActivity.class,
                new Intent(ctx, BindActivity.class).putExtra("loginContext", MineFragment.TAG)).setup();
    }

    @Test
    public void bindShowsTheServersRefusalThenBindsThePhone() {
        ActivityController<BindActivity> c = bindAfterWeChat();
        BindActivity bind = c.get();
        fill(bind, "13950000031", "pass31");
        // A wrong code is refused by the server with a toast, and the screen stays open.
        type(bind, R.id.sms_text, "000000");
        click(bind, R.id.regist);
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());

        type(bind, R.id.sms_text, ShopServer.lastSmsCode("13950000031"));
        click(bind, R.id.regist);
        idleUntil(bind::isFinishing);
        // Torn down by hand because bindAfterWeChat did not register this controller with
        // ShellKit.
        c.pause().stop().destroy();
        assertTrue(MKUserCenter.isLogin());
        // A successful bind starts nothing further, and afterwards the bound phone and password
        // log in on their own.
        assertNull(next(bind));
        relogin("13950000031", "pass31");
    }

    @Test
    public void leavingBindUnboundLogsOutToHome() {
        ActivityController<BindActivity> c = bindAfterWeChat();
        // Backing out without binding finishes the screen; after its teardown no one is logged in,
        // the stored user name holds a single space, and MainActivity has been started on the home
        // tab.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertFalse(MKUserCenter.isLogin());
        assertEquals(" ", MKStorage.getStringValue("user_name", ""));
        Intent home = next(c.get());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, home.getStringExtra("tag"));
    }
}

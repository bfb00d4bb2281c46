package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.idleUntil;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.user.MKUserCenter;
import com.google.gson.Gson;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.utils.DebugUrlDialog;
import com.lorbefen.mall.utils.UpdateVersion;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;

import shopstub.ShopServer;

/** SettingActivity: the web pages, the manual update check and download, logout, the API address switch; the version comparison. */
public class ShellSettingTest extends ShellKit {

    /** Keeps a copy of each notification as posted: the system shows what was posted, not later changes to it. */
    @Implements(NotificationManager.class)
    public static class PostedCopies extends ShadowNotificationManager {
        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Posting a clone means that if the caller later changes and reposts the same
            // Notification object, each getNotification(1234) read sees the state as last posted
            // rather than the caller's live object; the download test reads its final label from
            // that copy.
            super.notify(tag, id, notification.clone());
        }
    }

    @Test
    public void rowsOpenFeedbackMessagesAndAboutPages() {
        SettingActivity setting = start(SettingActivity.class);
        ListView list = setting.findViewById(R.id.setting_list);
        String[] pages = {"feedback", "message", "about"};
        for (int i = 0; i < pages.length; i++) {
            // The row view is built fresh from the adapter with no recycled view, and its index
            // serves as both position and id, so row 0 must be feedback, row 1 message and row 2
            // about.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            WebView page = follow(setting, WebViewActivity.class).findViewById(R.id.web_view);
            assertEquals("http://127.0.0.1:18731/" + pages[i] + ".html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void manualCheckSaysUpToDate() {
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.update_layout).performClick();
        // The cover view is present right after the tap, while the check runs, and gone once the
        // up-to-date toast has shown; no dialog follows when nothing newer is found.
        assertNotNull(setting.findViewById(R.id.cover));
        idleUntil(() -> "已经是最新版了".equals(toast()));
        assertNull(setting.findViewById(R.id.cover));
        assertNull(dialog());
    }

    @Test
    @Config(shadows = PostedCopies.class)
    public void offeredUpdateDownloadsButRefusesAnUnsignedPackage() {
        // Lowering the installed version name to 0.9 makes the server's version newer, so the
        // manual check offers the update dialog that the previous test never sees.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "0.9";
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.update_layout);
        idleUntil(() -> dialog() != null && dialog().isShowing());
        // method_two on the offered dialog starts the download; the wait below ends once the
        // latest dialog is the ProgressDialog and it has been dismissed.
        dialog().findViewById(R.id.method_two).performClick();
        idleUntil(() -> dialog() instanceof ProgressDialog && !dialog().isShowing());

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1234));
        // The package is written to the app's private files directory under its version name.
        // Waiting for it to disappear shows that the failed check deleted it, and a null next()
        // shows that no install screen was started.
        File apk = new File(setting.getFilesDir(), "1.0.0.apk");
        idleUntil(() -> !apk.exists());
        assertNull(next(setting));
        // contentView is a RemoteViews; apply inflates it into a real view so that the label text
        // of the latest posted copy can be read.
        idleUntil(() -> "安装包校验失败".equals(text(shadowOf(nm).getNotification(1234).contentView.apply(ctx, null), R.id.update_logo_label)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "shopapp").exists()); // the package stays out of shared storage
    }

    @Test
    public void sevenQuickTapsOnTheTitleSwitchTheApiAddress() {
        String shop = ShopServer.startOnce();
        // Both stored addresses point at port 1 on localhost, so the dialog opens showing a custom
        // address. commit writes synchronously, so MKUrl.init below already reads these values.
        ctx.getSharedPreferences("url_setting", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://localhost:1").putString("base_https_url", "http://localhost:1").commit();
        MKUrl.init(ctx);
        SettingActivity setting = start(SettingActivity.class);
        shadowOf(setting.getMainLooper()).idleFor(Duration.ofSeconds(5)); // a device has been up longer than the tap window
        for (int i = 0; i < 6; i++) {
            click(setting, R.id.setting_title);
        }
        // Six taps are not enough; the seventh, within the tap window, opens DebugUrlDialog.
        assertNull(dialog());
        click(setting, R.id.setting_title);
        Dialog urls = dialog();
        assertTrue(urls instanceof DebugUrlDialog && urls.isShowing());
        assertEquals("http://localhost:1", text(urls, R.id.edit_http)); // a custom address: its fields and OK show
        assertEquals(View.VISIBLE, urls.findViewById(R.id.ok).getVisibility());
        ((EditText) urls.findViewById(R.id.edit_http)).setText(shop);
        ((EditText) urls.findViewById(R.id.edit_https)).setText(shop);
        urls.findViewById(R.id.ok).performClick();
        assertFalse(urls.isShowing());
        // OK rebuilds MKUrl's static addresses from the fields, so the login URL becomes the shop
        // server's base plus /user/login.
        assertEquals(shop + "/user/login", MKUrl.USER_LOGIN);

        // Logging in through the UI proves that requests now reach ShopServer rather than the old
        // localhost:1 address.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, "13800138000");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        idleUntil(login::isFinishing);
        assertTrue(MKUserCenter.isLogin());
    }

    @Test
    public void longerNewerVersionNameIsOffered() {
        UpdateVersion uv = new UpdateVersion(start(SettingActivity.class));
        uv.update(new Gson().fromJson("{\"version\":\"1.0.0.0\",\"is_update\":\"1\",\"is_force_update\":\"0\"}", Version.class));
        assertNull(dialog());
        uv.update(new Gson().fromJson("{\"version\":\"1.0.0.1\",\"is_update\":\"1\",\"is_force_update\":\"0\"}", Version.class));
        assertTrue(dialog() != null && dialog().isShowing());
        assertEquals("检测到新版本v1.0.0.1", text(dialog(), R.id.update_title));
    }

    @Test
    public void logoutAsksThenClearsTheAccountAndGoesHome() {
        TestShop.login("13950000041", "pass41");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.logout);
        assertEquals("确定退出吗？", text(dialog(), R.id.pay_type_label));
        // method_one dismisses the confirm dialog and keeps the account; only method_two logs out
        // and starts MainActivity on its home tab.
        dialog().findViewById(R.id.method_one).performClick();
        assertFalse(dialog().isShowing());
        assertTrue(MKUserCenter.isLogin());

        click(setting, R.id.logout);
        dialog().findViewById(R.id.method_two).performClick();
        assertFalse(MKUserCenter.isLogin());
        Intent home = next(setting);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, home.getStringExtra("tag"));
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        new UpdateVersion(start(SettingActivity.class)).update(
                new Gson().fromJson("{\"version\":\"1.0.1\",\"is_update\":\"1\",\"is_force_update\":\"1\"}", Version.class));
        assertEquals("确定升级", text(dialog(), R.id.method_three));
        // With is_force_update set to 1, the dialog shows the upgrade label on method_three and
        // stays up after a back press.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
    }
}

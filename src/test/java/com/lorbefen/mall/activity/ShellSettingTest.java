package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.idleUntil;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.brilelia.lib.business.user.MKUserCenter;
import com.google.gson.Gson;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.utils.UpdateVersion;

import org.junit.Test;

import java.io.File;

/** SettingActivity: the web pages, the manual update check and download, logout; the version comparison. */
public class ShellSettingTest extends ShellKit {

    @Test
    public void rowsOpenFeedbackMessagesAndAboutPages() {
        SettingActivity setting = start(SettingActivity.class);
        ListView list = setting.findViewById(R.id.setting_list);
        String[] pages = {"feedback", "message", "about"};
        for (int i = 0; i < pages.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            WebView page = follow(setting, WebViewActivity.class).findViewById(R.id.web_view);
            assertEquals("http://127.0.0.1:18731/" + pages[i] + ".html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void manualCheckSaysUpToDate() {
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.update_layout).performClick();
        assertNotNull(setting.findViewById(R.id.cover));
        idleUntil(() -> "已经是最新版了".equals(toast()));
        assertNull(setting.findViewById(R.id.cover));
        assertNull(dialog());
    }

    @Test
    public void offeredUpdateDownloadsButRefusesAnUnsignedPackage() {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "0.9";
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.update_layout);
        idleUntil(() -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.method_two).performClick();
        idleUntil(() -> dialog() instanceof ProgressDialog && !dialog().isShowing());

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1234));
        File apk = new File(Environment.getExternalStorageDirectory(), "shopapp/1.0.0.apk");
        idleUntil(() -> !apk.exists());
        assertNull(next(setting));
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
}

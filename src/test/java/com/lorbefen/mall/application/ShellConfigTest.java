/*
 * Checks that CompanyConfiguration.config rejects bad resource values with
 * IllegalArgumentException: an empty home_url, all three pay methods off, or an empty wx_app_id
 * while WeChat pay stays on. Each case builds a new instance through the declared no-argument
 * constructor. It then passes a ContextWrapper whose Resources answer the replaced ids from a map
 * and every other id from the app.
 */
package com.lorbefen.mall.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.lorbefen.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Map;

/** CompanyConfiguration.config's checks, on a first start whose resources answer otherwise. */
@RunWith(RobolectricTestRunner.class)
public class ShellConfigTest {

    /** A fresh configuration (as in a new process) loaded from the app's resources with some values replaced. */
    private static CompanyConfiguration config(Map<Integer, Object> replaced) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Only getString(int) and getBoolean(int) are intercepted; other getters such as getText
        // still return the app's values. A map value of the wrong type throws ClassCastException,
        // and Map.of allows no null values.
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return replaced.containsKey(id) ? (String) replaced.get(id) : super.getString(id);
            }

            @Override
            public boolean getBoolean(int id) {
                return replaced.containsKey(id) ? (Boolean) replaced.get(id) : super.getBoolean(id);
            }
        };
        // setAccessible lets this call a constructor that need not be public.
        Constructor<CompanyConfiguration> fresh = CompanyConfiguration.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        CompanyConfiguration configuration = fresh.newInstance();
        configuration.config(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
        return configuration;
    }

    @Test
    public void configRejectsMissingSettingsAndNoPaymentMethod() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> config(Map.of(R.string.home_url, "")));
        assertThrows(IllegalArgumentException.class, () -> config(Map.of(R.bool.aipay_support, false,
                R.bool.wxpay_support, false, R.bool.unionpay_support, false)));
        assertThrows(IllegalArgumentException.class, () -> config(Map.of(R.string.wx_app_id, "")));

        // Empty WeChat and Weibo ids pass once WeChat pay is off; the about address still comes
        // from the unchanged resources.
        CompanyConfiguration ok = config(Map.of(R.string.wx_app_id, "", R.bool.wxpay_support, false, R.string.wb_app_id, ""));
        assertEquals("http://127.0.0.1:18731/about.html", ok.getUrlAbout());
        assertEquals(false, ok.isWxpaySupport());
    }
}

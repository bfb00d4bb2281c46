package com.lorbefen.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.foundation.storage.MKStorage;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/** Points the running app at the stand-in shop server and waits for answers on the main looper. */
public final class TestShop {

    private TestShop() {
    }

    /** Starts the stand-in, saves its address in the app's url_setting and reloads MKUrl, as the app does at start. */
    public static Context connect() {
        Context context = RuntimeEnvironment.getApplication();
        String base = ShopServer.startOnce();
        context.getSharedPreferences("url_setting", Context.MODE_PRIVATE).edit()
                .putString("base_url", base).putString("base_https_url", base).commit();
        MKUrl.init(context);
        return context;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers a phone user through the SMS code and logs in; returns nothing, the tokens are stored. */
    public static void login(String phone, String password) {
        Result sent = new Result();
        com.brilelia.lib.business.user.MKUserCenter.sendMsg(phone, "1", sent);
        sent.await();
        Result registered = new Result();
        com.brilelia.lib.business.user.MKUserCenter.register(phone, password, ShopServer.lastSmsCode(phone), null, registered);
        registered.await();
        assertTrue(MKStorage.getStringValue("access_token", "").length() > 0);
    }

    /** A listener that records which callback came. */
    public static class Result implements MKBusinessListener {
        public MKBaseObject success;
        public MKBaseObject fail;
        public boolean error;

        @Override
        public void onSuccess(MKBaseObject o) {
            success = o;
        }

        @Override
        public void onFail(MKBaseObject o) {
            fail = o;
        }

        @Override
        public void onError() {
            error = true;
        }

        public Result await() {
            idleUntil(() -> success != null || fail != null || error);
            return this;
        }
    }
}

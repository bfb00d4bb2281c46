package com.lorbefen.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/** Points the running app at the stand-in shop server and waits for answers on the main looper; what the area tests share. */
public final class TestShop {
    /**
     * Counter behind loginNewUser; static, so phones stay distinct across all tests in one JVM.
     */
    private static int users;

    private TestShop() {
    }

    /** Starts the stand-in, saves its address in the app's url_setting and reloads MKUrl, as the app does at start. */
    public static Context connect() {
        Context context = RuntimeEnvironment.getApplication();
        // Every test may call this; the same server is reused.
        String base = ShopServer.startOnce();
        // Both base URLs get one address, so http and https calls reach the same server. commit
        // writes at once, before MKUrl.init reads the preferences.
        context.getSharedPreferences("url_setting", Context.MODE_PRIVATE).edit()
                .putString("base_url", base).putString("base_https_url", base).commit();
        // Runs after the write so that MKUrl reads the new address.
        MKUrl.init(context);
        return context;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // 1000 rounds of 10 ms give the 10 s limit; each round runs what is posted to the main
        // looper, so callbacks posted there can arrive.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being lost.
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers a phone user through the SMS code and logs in; returns nothing, the tokens are stored. */
    public static void login(String phone, String password) {
        Result sent = new Result();
        // The code must be sent first; ShopServer.lastSmsCode then reads the one sent to this
        // phone.
        com.brilelia.lib.business.user.MKUserCenter.sendMsg(phone, "1", sent);
        sent.await();
        Result registered = new Result();
        com.brilelia.lib.business.user.MKUserCenter.register(phone, password, ShopServer.lastSmsCode(phone), null, registered);
        registered.await();
        // Registering also logs in: the stored access token shows it.
        assertTrue(MKStorage.getStringValue("access_token", "").length() > 0);
    }

    /** Registers and logs in a fresh phone user (the prefix, then a counter, 11 digits) with password 123456; returns the phone. */
    public static String loginNewUser(String phonePrefix) {
        // Pads the counter to fill 11 digits: prefix "139" and the first user give "13900000001".
        String phone = phonePrefix + String.format("%0" + (11 - phonePrefix.length()) + "d", ++users);
        login(phone, "123456");
        return phone;
    }

    /** A registered phone user, logged out, so that a test logs in through the app. */
    public static void registered(String phone, String password) {
        login(phone, password);
        // Only the token is dropped; the account stays.
        MKUserCenter.clearToken();
    }

    /** Adds a Beijing address for the logged-in user (the first one becomes the default); returns its uid. */
    public static String addAddress(String name, String street) {
        MKConsignee c = new MKConsignee();
        c.setConsignee(name);
        // Phone and coordinates are fixed; only the name and street vary.
        c.setMobile("13900000000");
        c.setProvince("北京市");
        c.setCity("北京市");
        c.setArea("朝阳区");
        c.setAddress(street);
        c.setLatitude(39.9087);
        c.setLongitude(116.4605);
        Result r = new Result();
        MKConsigneeCenter.addConsigneeWithLL(c, r);
        return ((MKAddConsigneeResponse) r.await().success).getData().getConsignee_uid();
    }

    /** An unpaid order (status 10) of one line per sku, express delivery, Alipay, placed through the lib as the order screen does. */
    public static String unpaidOrder(String consigneeUid, String... skus) {
        MKOrder order = new MKOrder();
        MKOrder.OrderItem[] lines = new MKOrder.OrderItem[skus.length];
        for (int i = 0; i < skus.length; i++) {
            // OrderItem is an inner class, so each line needs the order as its outer instance.
            lines[i] = order.new OrderItem();
            lines[i].setSku_uid(skus[i]);
            // One of each sku.
            lines[i].setNumber(1);
        }
        order.setOrder_item_list(lines);
        order.setDelivery_id(1);
        order.setPayment_id(1);
        order.setConsignee_uid(consigneeUid);
        Result r = new Result();
        MKOrderCenter.addOrder(order, r);
        return ((MKAddOrderResponse) r.await().success).getData().getOrder_uid();
    }

    /** The order as the shop now holds it; null once the shop no longer shows it. */
    public static MKOrder fetchOrder(String orderUid) {
        Result r = new Result();
        MKOrderCenter.getOrder(orderUid, r);
        // A fail or error answer gives null.
        return r.await().success == null ? null : ((MKOrderResponse) r.success).getData().getOrder();
    }

    /** The text of the latest toast (not waited for). */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes (consumes) the next activity the given one started, or null. */
    public static Intent next(Activity from) {
        // Each call removes the intent it returns, so the next call gives the following one.
        return shadowOf(from).getNextStartedActivity();
    }

    public static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(Dialog d, int id) {
        return text(d.findViewById(id));
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        // Exact match only: a text that is part of a longer one is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Depth first, children in order, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The non-empty texts the user sees under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            // A view's own text comes before its children's.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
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

        /**
         * A Result serves one call: once any field is set, await returns at once. Returns this so
         * fields can be read in the same expression.
         */
        public Result await() {
            idleUntil(() -> success != null || fail != null || error);
            return this;
        }
    }
}

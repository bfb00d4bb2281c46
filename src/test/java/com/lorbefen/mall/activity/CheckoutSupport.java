/*
 * Adds a cart line for the logged-in user on the shop server and fails the test at once unless the
 * server reports success, so checkout tests start from a known cart.
 */
package com.lorbefen.mall.activity;

import com.brilelia.lib.business.item.MKItemCenter;
import com.lorbefen.mall.TestShop;

import static org.junit.Assert.assertNotNull;

/** Setup for the checkout tests: cart lines. */
public final class CheckoutSupport {

    private CheckoutSupport() {
    }

    public static void addCart(String skuUid, int number) {
        TestShop.Result r = new TestShop.Result();
        MKItemCenter.addCart(skuUid, number, r);
        assertNotNull(r.await().success);
    }
}

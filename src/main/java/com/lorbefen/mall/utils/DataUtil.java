package com.lorbefen.mall.utils;

import android.content.Context;

import com.brilelia.lib.foundation.storage.MKStorage;

/**
 * The cart count shown on badges, kept in MKStorage (the context is not needed, and may be null).
 */
public class DataUtil {

    private static final String CART_NUM = "cart_num";

    public static int getCartNum(Context context) {
        // A missing or non-numeric value reads as 0.
        return NumberUtil.strToInt(MKStorage.getStringValue(CART_NUM, "0"));
    }

    public static void setCartNum(Context context, int num) {
        // Stored as text and read back through strToInt.
        MKStorage.setStringValue(CART_NUM, String.valueOf(num));
    }
}

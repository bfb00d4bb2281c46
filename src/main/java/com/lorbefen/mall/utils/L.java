/*
 * Debug logging under the one fixed "mall" tag.
 */
package com.lorbefen.mall.utils;

import android.util.Log;

public class L {

    private static final String TAG = "mall";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

package com.brilelia.lib.utils;

import android.util.Log;

public class L {

    private static final String TAG = "MKLib";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

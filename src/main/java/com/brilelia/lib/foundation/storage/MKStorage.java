package com.brilelia.lib.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store backed by SharedPreferences; init(Context) must run first.
 */
public class MKStorage {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("mk_storage", Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}

package com.lorbefen.mall.jpush;

import android.content.Context;

import com.brilelia.lib.foundation.storage.MKStorage;

/**
 * No push SDK is in the app: the alias is only kept (null or "" clears it).
 */
public class JPushUtil {

    public static void setAlias(Context context, String alias) {
        // null is stored as an empty string under "jpush_alias".
        MKStorage.setStringValue("jpush_alias", alias == null ? "" : alias);
    }
}

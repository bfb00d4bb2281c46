package com.lorbefen.mall.utils;

public class JSONUtil {

    /** JSON by field name. */
    public static String objectToJson(Object object) {
        // Delegates to the lib's JSONUtil, so app code only needs this package.
        return com.brilelia.lib.utils.JSONUtil.objectToJson(object);
    }
}

package com.lorbefen.mall.utils;

import com.google.gson.Gson;

public class JSONUtil {

    private static final Gson GSON = new Gson();

    /** JSON by field name. */
    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}

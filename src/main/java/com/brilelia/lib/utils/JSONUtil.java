package com.brilelia.lib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JSONUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** JSON by field name. */
    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}

package com.brilelia.lib.business.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Root of every object handed to a MKBusinessListener; parses replies by field name.
 */
public class MKBaseObject {

    /**
     * One Gson serves every parse; Gson instances are thread-safe, so callbacks on any thread can
     * share it.
     */
    private static final Gson GSON = new Gson();

    private String msg;

    public String getMsg() {
        return msg;
    }

    /**
     * Never null: a reply that does not fit the class gives an empty instance (code null).
     */
    public static <T> T parseModel(String json, Class<T> cls) {
        T model = null;
        try {
            model = GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // fromJson gives null for empty input, so "{}" backs it up. Callers can call getCode()
        // without a null check.
        return model != null ? model : GSON.fromJson("{}", cls);
    }
}

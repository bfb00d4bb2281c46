package com.brilelia.lib.utils;

import com.brilelia.lib.foundation.storage.MKStorage;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common request params and the request signature.
 */
public class ApiUtils {

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("session_token", MKStorage.getStringValue("session_token", ""));
        params.put("access_token", MKStorage.getStringValue("access_token", ""));
        return params;
    }

    /**
     * Lowercase hex MD5 of "k1=v1&k2=v2..." over the params sorted by key (null value as "",
     * api_sign itself left out).
     */
    public static String getApiSign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("api_sign".equals(entry.getKey())) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Looks up region names by code from a properties resource, loaded once on first use and then
 * shared by the four getters. An unknown or null code, or a failed load, gives "".
 */
package com.lorbefen.mall.db;

import android.content.Context;

import com.lorbefen.mall.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Region names by code, from res/raw/unit_db.properties ("" for an unknown code).
 */
public class UnitDbUtil {

    /**
     * Stays null until a load succeeds.
     */
    private static Properties units;

    /**
     * Synchronized so concurrent first calls do not each load the file.
     */
    private static synchronized String getName(Context context, String code) {
        if (units == null) {
            Properties p = new Properties();
            try (Reader reader = new InputStreamReader(
                    context.getResources().openRawResource(R.raw.unit_db), StandardCharsets.UTF_8)) {
                p.load(reader);
            } catch (Exception e) {
                // A failed load leaves units null, so the next call tries again.
                return "";
            }
            units = p;
        }
        return code == null ? "" : units.getProperty(code, "");
    }

    /**
     * All four getters run the same lookup; the code alone decides the result.
     */
    public static String getProvince(Context context, String code) {
        return getName(context, code);
    }

    public static String getCity(Context context, String code) {
        return getName(context, code);
    }

    public static String getArea(Context context, String code) {
        return getName(context, code);
    }

    public static String getStreet(Context context, String code) {
        return getName(context, code);
    }
}

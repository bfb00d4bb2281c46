/*
 * Keeps a browsing history in SharedPreferences as one JSON array of item JSON strings. addValue
 * puts the new string first, then copies older entries whose itemUid differs, so re-adding an item
 * moves it to the front. getValues returns the stored strings in that newest-first order.
 */
package com.lorbefen.mall.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing history: HistoryItem JSON strings, newest first, one per item, at most MAX.
 */
public class ScanHistoryUtil {

    /**
     * At most 50 entries are kept; the oldest beyond that are dropped on add.
     */
    private static final int MAX = 50;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("scan_history", Context.MODE_PRIVATE);
    }

    public static void addValue(Context context, String json) {
        String uid = itemUid(json);
        List<String> values = getValues(context);
        JSONArray array = new JSONArray().put(json);
        for (String value : values) {
            // Example: with 50 stored and the added item at index 10, it is removed there and the
            // rest fill to 50. Entries with no readable itemUid share the uid "" and drop each
            // other.
            if (array.length() < MAX && !uid.equals(itemUid(value))) {
                array.put(value);
            }
        }
        // apply writes the whole array back in one step.
        prefs(context).edit().putString("history", array.toString()).apply();
    }

    public static List<String> getValues(Context context) {
        List<String> values = new ArrayList<>();
        try {
            // If the stored text is not a JSON array, the list comes back empty; a bad element
            // stops the loop, keeping what was read before it.
            JSONArray array = new JSONArray(prefs(context).getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return values;
    }

    private static String itemUid(String json) {
        try {
            return new JSONObject(json).optString("itemUid");
        } catch (JSONException e) {
            // Unparsable JSON gets the uid "".
            return "";
        }
    }
}

/*
 * Lays out the products of list(json) as a vertical stack of two-column rows, using product in
 * grid form.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/** Products of value.list two per row; a tap opens the product's detail page. */
public class ItemStyle2 extends BaseComponent {

    public ItemStyle2(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        JSONArray list = list(json);
        LinearLayout box = box(LinearLayout.VERTICAL);
        // Steps by two, so each pass builds one row; for example, five products give three rows.
        for (int i = 0; i < list.length(); i += 2) {
            LinearLayout row = box(LinearLayout.HORIZONTAL);
            for (int j = i; j < i + 2; j++) {
                // An odd count fills the last row's second slot with an empty View, so the lone
                // product keeps half the width.
                View cell = j < list.length() ? product(list.optJSONObject(j), true) : new View(context);
                row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            box.addView(row);
        }
        return box;
    }
}

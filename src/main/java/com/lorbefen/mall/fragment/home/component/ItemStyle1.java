package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/** Products of value.list one per row; a tap opens the product's detail page. */
public class ItemStyle1 extends BaseComponent {

    public ItemStyle1(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        JSONArray list = list(json);
        LinearLayout box = box(LinearLayout.VERTICAL);
        for (int i = 0; i < list.length(); i++) {
            // false selects the row layout: a 90dp image with the name and price beside it.
            box.addView(product(list.optJSONObject(i), false));
        }
        return box;
    }
}

/*
 * Builds one horizontal row of nav entries from list(json), each an icon above a centered title.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** A row of up to four entries, icon over title; a tap opens the entry's link. */
public class FourItemNav extends BaseComponent {

    public FourItemNav(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        JSONArray list = list(json);
        LinearLayout row = box(LinearLayout.HORIZONTAL);
        row.setPadding(0, dp(8), 0, dp(8));
        // Entries past the fourth are ignored, and fewer than four share the full width; for
        // example, three entries each get a third.
        for (int i = 0; i < 4 && i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            LinearLayout item = box(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(image(e.optString("img")), new LinearLayout.LayoutParams(dp(44), dp(44)));
            TextView title = text(e.optString("title"), 12, R.color.default_black);
            title.setPadding(0, dp(4), 0, 0);
            title.setGravity(Gravity.CENTER);
            item.addView(title);
            // An empty link makes open do nothing, but the entry still gets a click handler.
            onTap(item, e.optString("link"));
            // Zero width with equal weight 1 splits the row evenly among the entries.
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}

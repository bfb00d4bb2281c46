/*
 * Builds a padded title row from the "title" and "link" keys of the json it is given, so it
 * expects the value object itself.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

import org.json.JSONObject;

/** Section title (value.title) with "更多" when value.link is set; a tap opens the link. */
public class ComponentTitle extends BaseComponent {

    public ComponentTitle(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        String link = json.optString("link");
        LinearLayout row = box(LinearLayout.HORIZONTAL);
        row.setPadding(dp(10), dp(10), dp(10), dp(10));
        TextView title = text(json.optString("title"), 15, R.color.default_black);
        // Zero width with weight 1 lets the title take all the space to the left of 更多.
        row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // With no link, the row gets neither the 更多 label nor a click handler.
        if (!TextUtils.isEmpty(link)) {
            row.addView(text("更多", 13, R.color.default_gray_9));
            onTap(row, link);
        }
        return row;
    }
}

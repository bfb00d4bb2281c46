/*
 * Builds a vertical stack of single-line notices from list(json), each prefixed with 公告：.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Notice lines from value.list {title, link}, each scrolling when too long; a tap opens its link. */
public class Marquee extends BaseComponent {

    public Marquee(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        JSONArray list = list(json);
        LinearLayout box = box(LinearLayout.VERTICAL);
        box.setPadding(dp(10), dp(4), dp(10), dp(4));
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            TextView line = text("公告：" + e.optString("title"), 13, R.color.default_black);
            line.setSingleLine(true);
            // Marquee scrolling needs a single line and the MARQUEE ellipsize mode; a repeat limit
            // of -1 repeats it without end.
            line.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            line.setMarqueeRepeatLimit(-1);
            // Being selected starts the scroll without focus, so every line scrolls at once rather
            // than only a focused one.
            line.setSelected(true);
            line.setPadding(0, dp(4), 0, dp(4));
            // Each line gets its own link; an empty link makes the tap do nothing.
            onTap(line, e.optString("link"));
            box.addView(line);
        }
        return box;
    }
}

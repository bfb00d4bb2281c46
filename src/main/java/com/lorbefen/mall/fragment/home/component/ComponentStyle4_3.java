package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: one big cell left, three stacked right. */
public class ComponentStyle4_3 extends BaseComponent {

    public ComponentStyle4_3(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        // Entry 0 is the left cell. Entries 1 to 3 fill the right side from top to bottom.
        return card(json, new int[][]{{1}, {1, 1, 1}});
    }
}

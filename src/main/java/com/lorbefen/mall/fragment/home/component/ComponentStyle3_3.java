package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: one big cell left, two stacked right. */
public class ComponentStyle3_3 extends BaseComponent {

    public ComponentStyle3_3(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        // Entry 0 is the left cell. Entries 1 and 2 fill the right side from top to bottom.
        return card(json, new int[][]{{1}, {1, 1}});
    }
}

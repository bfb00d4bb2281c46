package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: three stacked left, one big cell right. */
public class ComponentStyle4_4 extends BaseComponent {

    public ComponentStyle4_4(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        // Entries 0 to 2 fill the left side from top to bottom. Entry 3 is the right cell.
        return card(json, new int[][]{{1, 1, 1}, {1}});
    }
}

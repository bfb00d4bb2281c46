package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: one big cell left; right two cells over one wide. */
public class ComponentStyle4_8 extends BaseComponent {

    public ComponentStyle4_8(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        // Entry 0 is the left cell. Entries 1 and 2 are the top right, and entry 3 is the wide
        // cell below them.
        return card(json, new int[][]{{1}, {2, 1}});
    }
}

package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: one big cell left; right one wide cell over two. */
public class ComponentStyle4_6 extends BaseComponent {

    public ComponentStyle4_6(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        // Entry 0 is the left cell. Entry 1 is the wide top right, and entries 2 and 3 sit below
        // it.
        return card(json, new int[][]{{1}, {1, 2}});
    }
}

package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: left one wide cell over two; one big cell right. */
public class ComponentStyle4_7 extends BaseComponent {

    public ComponentStyle4_7(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        // Entry 0 is the wide top left, and entries 1 and 2 sit below it. Entry 3 is the right
        // cell.
        return card(json, new int[][]{{1, 2}, {1}});
    }
}

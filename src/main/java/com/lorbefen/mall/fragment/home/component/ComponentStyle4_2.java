/*
 * Builds a two-by-two image card through card. Entries fill column by column: 0 and 1 on the left,
 * top to bottom, then 2 and 3 on the right.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: two by two. */
public class ComponentStyle4_2 extends BaseComponent {

    public ComponentStyle4_2(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        return card(json, new int[][]{{1, 1}, {1, 1}});
    }
}

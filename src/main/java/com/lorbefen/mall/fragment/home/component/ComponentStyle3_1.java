/*
 * Builds a three-across image card through card: three single-cell columns side by side, taking
 * list entries 0 to 2 from left to right.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Image card: three cells in a row. */
public class ComponentStyle3_1 extends BaseComponent {

    public ComponentStyle3_1(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        return card(json, new int[][]{{1}, {1}, {1}});
    }
}

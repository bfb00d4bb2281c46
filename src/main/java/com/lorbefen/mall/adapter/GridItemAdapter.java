/*
 * Reuses ItemAdapter's binding of picture, name and price, and changes only the inflated layout
 * through its layoutId override.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;

import com.brilelia.lib.business.item.get.MKItem;
import com.lorbefen.mall.R;

import java.util.List;

/** Goods cells of the two-column goods grid. */
public class GridItemAdapter extends ItemAdapter {

    public GridItemAdapter(Context context, List<MKItem> list) {
        super(context, list);
    }

    @Override
    protected int layoutId() {
        return R.layout.item_goods_grid;
    }
}

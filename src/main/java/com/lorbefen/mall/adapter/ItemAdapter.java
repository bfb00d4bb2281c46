/*
 * Feeds a ListView or GridView with goods rows. getView inflates the layout from layoutId, which
 * subclasses may override, and binds the item's icon, name and price. The layout is chosen at
 * inflation only, so one adapter instance always produces one kind of row.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

/** Goods rows of the goods list: picture, name, price. The item id is the position. */
public class ItemAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * Kept as given and never null-checked, so it must not be null; changes to it show after the
     * owner calls notifyDataSetChanged.
     */
    private final List<MKItem> list;

    public ItemAdapter(Context context, List<MKItem> list) {
        this.context = context;
        this.list = list;
    }

    /** Row layout; GridItemAdapter uses the grid cell. */
    protected int layoutId() {
        return R.layout.item_goods_list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MKItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // layoutId is read only here, when no recycled row is offered.
            convertView = LayoutInflater.from(context).inflate(layoutId(), parent, false);
        }
        MKItem item = getItem(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.goods_img);
        // Reset to the placeholder first, so a recycled row whose new item has no icon URL does
        // not keep the previous item's picture.
        img.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(item.getIcon_url())) {
            // Only a non-empty URL is requested, at the library's SIZE_250 size, into this row's
            // ImageView.
            MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, img);
        }
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(item.getItem_name());
        ((TextView) convertView.findViewById(R.id.goods_price)).setText("￥" + NumberUtil.getFormatPrice(item.getWireless_price()));
        return convertView;
    }
}

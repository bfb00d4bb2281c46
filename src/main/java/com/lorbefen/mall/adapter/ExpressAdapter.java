/*
 * Shows delivery tracking steps as a vertical timeline, one row per Delivery_detail in the array's
 * order. The first row gets green text, a green dot and no connector above; other rows get grey
 * text and a grey dot. The last row shows the long bottom line and no connector below, while other
 * rows show the short line and the lower connector. The dot and bottom-line views are looked up on
 * each bind rather than held in the ViewHolder.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.R;

public class ExpressAdapter extends BaseAdapter {
    /**
     * Used as given; getCount reads its length, so it must not be null.
     */
    private MKOrder.Delivery_info.Delivery_detail[] list;
    private Context context;

    public ExpressAdapter(Context context, MKOrder.Delivery_info.Delivery_detail[] list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.list.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always 0, so rows are reached only through the
        // array.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_express_detail, null);
            vh.content = (TextView) convertView.findViewById(R.id.content);
            vh.date = (TextView) convertView.findViewById(R.id.date);
            vh.line1 = (ImageView) convertView.findViewById(R.id.point_line1);
            vh.line2 = (ImageView) convertView.findViewById(R.id.point_line2);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MKOrder.Delivery_info.Delivery_detail detail = this.list[position];
        // A null time clears the text, so a recycled row does not show another step's date.
        if (detail.getOp_time() != null) {
            vh.date.setText(detail.getOp_time());
        } else {
            vh.date.setText("");
        }
        if (detail.getContent() != null) {
            vh.content.setText(detail.getContent());
        } else {
            // A missing content falls back to a fixed placeholder text instead of an empty row.
            vh.content.setText("暂无信息");
        }
        // Only the first entry is drawn in green; every change here has a matching reset in the
        // else branch so recycled rows look right.
        if (position == 0) {
            vh.content.setTextColor(this.context.getResources().getColor(R.color.default_green));
            vh.date.setTextColor(this.context.getResources().getColor(R.color.default_green));
            convertView.findViewById(R.id.point_green).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.point_gray).setVisibility(View.GONE);
            // INVISIBLE, not GONE, so the upper connector keeps its space in the row layout.
            vh.line1.setVisibility(View.INVISIBLE);
        } else {
            vh.content.setTextColor(this.context.getResources().getColor(R.color.default_gray_9));
            vh.date.setTextColor(this.context.getResources().getColor(R.color.default_gray_9));
            convertView.findViewById(R.id.point_green).setVisibility(View.GONE);
            convertView.findViewById(R.id.point_gray).setVisibility(View.VISIBLE);
            vh.line1.setVisibility(View.VISIBLE);
        }
        // With a single entry, row 0 takes both the first-row style and the last-row style.
        if (position == this.list.length - 1) {
            convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            vh.line2.setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            vh.line2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the text and connector views; stored as the tag of the inflated row.
     */
    private class ViewHolder {
        public TextView content;
        public TextView date;
        public ImageView line1;
        public ImageView line2;
    }
}

/*
 * Feeds a ListView with coupon rows. setData swaps the backing list and tells the view to redraw,
 * and getView binds each coupon's discount amount, name and selection check into a recycled or
 * newly inflated row.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon rows: amount, name, and a check on the one chosen for the order.
 */
public class CouponAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount returns 0 before setData; afterwards it holds the caller's list
     * reference itself.
     */
    private List<MKCoupon> list = new ArrayList<>();

    public CouponAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MKCoupon> list) {
        // A null argument becomes an empty list, so the ListView shows no rows instead of failing
        // in getCount.
        this.list = list == null ? new ArrayList<MKCoupon>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the ListView offers no recycled row; attachToRoot is false
            // because the ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
        }
        MKCoupon coupon = list.get(position);
        ((TextView) convertView.findViewById(R.id.coupon_value)).setText("￥" + NumberUtil.getFormatPrice(coupon.getDiscount_amount()));
        ((TextView) convertView.findViewById(R.id.coupon_name)).setText(coupon.getCoupon_name());
        // Set on every bind, so a recycled row never keeps the previous coupon's check mark.
        convertView.findViewById(R.id.coupon_select).setVisibility(coupon.isSelect() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

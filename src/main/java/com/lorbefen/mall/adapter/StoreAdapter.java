/*
 * Shows a list of stores with image, name, address, opening hours, service description and a call
 * button. With no data it shows a single placeholder row with a "暂无门店信息哦~" message instead.
 * refresh replaces the data and loadMore appends to it, and both redraw the list. Each row's
 * holder keeps the store it currently shows, so its call button dials the right phone number after
 * recycling.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.utils.L;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so the adapter shows the placeholder until data is loaded.
     */
    private List<MKStore> data = new ArrayList<>();


    public StoreAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        MKStore item;
        @ViewInject(R.id.storeImg)
        ImageView storeImg;
        @ViewInject(R.id.storeName)
        TextView storeName;
        @ViewInject(R.id.storeAddress)
        TextView storeAddress;
        @ViewInject(R.id.storeCall)
        ImageView storeCall;
        @ViewInject(R.id.storeServiceTime)
        TextView storeServiceTime;
        @ViewInject(R.id.storeServiceDesc)
        TextView storeServiceDesc;

        public ViewHolder(View view) {
            InjectUtils.injectViews(this, view);
            storeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getPhone())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone()));
                        // NEW_TASK lets the dial screen start even when the context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // A store without a phone number only logs an error; nothing is shown to
                        // the user.
                        L.e("当前门店没有服务电话");
                    }
                }
            });
        }

        private void setData(MKStore item) {
            this.item = item;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is inflated anew each time and is not given a holder.
        if(data.size() <= 0) {
            convertView = inflater.inflate(R.layout.view_notify_coupon_empty, null);
            TextView text = (TextView) convertView.findViewById(R.id.coupon_empty);
            text.setText("暂无门店信息哦~");
        }else {
            MKStore item = getItem(position);
            ViewHolder holder = null;
            // Only a LinearLayout convertView is reused as a store row; any other view is replaced
            // by a freshly inflated store row.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                convertView = inflater.inflate(R.layout.item_store, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setData(item);
            holder.storeName.setText(item.getStore_name());
            String url = item.getStore_image();
            // When the URL is empty the placeholder is shown, so a recycled row does not keep the
            // previous store's picture.
            if (!TextUtils.isEmpty(url)) {
                MKImage.getInstance().getImage(url, MKImage.ImageSize.SIZE_250, holder.storeImg);
            } else {
                holder.storeImg.setImageResource(R.drawable.loading_default_img);
            }
            holder.storeAddress.setText(item.getAddress());
            holder.storeServiceTime.setText("营业时间：" + item.getService_time());
            holder.storeServiceDesc.setText(item.getService_desc());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Returns 1 when empty so the placeholder row gets drawn.
        return data.size() == 0 ? 1 : data.size();
    }

    @Override
    public MKStore getItem(int position) {
        // Returns null for positions beyond the data, which happens only for the placeholder row
        // at position 0.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears and then appends through loadMore, so the list is redrawn once.
     */
    public void refresh(List<MKStore> store_list) {
        data.clear();
        loadMore(store_list);
    }

    /**
     * Appends after the existing stores, keeping their order, and then triggers a redraw.
     */
    public void loadMore(List<MKStore> store_list) {
        data.addAll(store_list);
        notifyDataSetChanged();
    }
}

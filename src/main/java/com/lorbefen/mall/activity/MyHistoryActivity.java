/*
 * Lists browsing history stored by ScanHistoryUtil. In onCreate, each stored value is a JSON
 * string that Gson turns into a HistoryItem, in the order getValues returns them. The list is
 * built once and not reloaded while the activity lives. Tapping a row opens the detail page for
 * that item's uid.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.google.gson.Gson;
import com.lorbefen.mall.R;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览记录：DetailActivity 记下的商品，点击进入商品详情。
 */
public class MyHistoryActivity extends BaseFragmentActivity {
    /**
     * Filled once in onCreate and not changed afterwards; the adapter and click handler both index
     * it.
     */
    private List<HistoryItem> items = new ArrayList<HistoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        Gson gson = new Gson();
        for (String json : ScanHistoryUtil.getValues(this)) {
            // A stored string that is not valid JSON for HistoryItem makes fromJson throw, which
            // aborts onCreate.
            items.add(gson.fromJson(json, HistoryItem.class));
        }
        ListView listView = (ListView) findViewById(R.id.history_list);
        // The adapter is still set on the hidden list; it simply reports zero rows.
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.history_empty).setVisibility(View.VISIBLE);
        }
        listView.setAdapter(new HistoryAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, since the list adds no header rows.
                DetailActivity.start(MyHistoryActivity.this, items.get(position).getItemUid());
            }
        });
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HistoryItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_history, parent, false);
            }
            HistoryItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.history_name)).setText(item.getItemName());
            ((TextView) convertView.findViewById(R.id.history_price))
                    .setText("￥" + NumberUtil.getFormatPrice(item.getPrice()));
            ImageView image = (ImageView) convertView.findViewById(R.id.history_image);
            // Reset first because a recycled row view may still show another item's image.
            image.setImageResource(R.drawable.loading_default_img);
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                MKImage.getInstance().getImage(item.getIconUrl(), MKImage.ImageSize.SIZE_250, image);
            }
            return convertView;
        }
    }
}

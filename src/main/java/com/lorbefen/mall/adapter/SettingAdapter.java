/*
 * Feeds a ListView with settings rows, binding each Setting's icon resource and title into a
 * recycled or newly inflated row.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.model.Setting;

import java.util.List;

/** Rows of the settings list: icon and title. */
public class SettingAdapter extends BaseAdapter {
    private final Context context;
    private final List<Setting> list;

    public SettingAdapter(Context context, List<Setting> list) {
        this.context = context;
        // Stored as given; must not be null, since getCount calls size on it.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Setting getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; the ListView attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        // Icon and title are set on every bind, so a recycled row shows only the current Setting.
        Setting setting = getItem(position);
        ((ImageView) convertView.findViewById(R.id.setting_icon)).setImageResource(setting.getIconResId());
        ((TextView) convertView.findViewById(R.id.setting_name)).setText(setting.getTitle());
        return convertView;
    }
}

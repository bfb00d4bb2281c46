package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

/**
 * Place picker for AddressEditActivity2. The map is not rebuilt: the user types the place and, as a
 * map pin would give it, its position (latitude, longitude; prefilled from the "ll" passed in, if any).
 * They come back as "address" (province, city, district, street) and "poi" (address and position).
 */
public class AddressMapActivity extends BaseFragmentActivity {

    @ViewInject(R.id.map_province)
    private EditText province;
    @ViewInject(R.id.map_city)
    private EditText city;
    @ViewInject(R.id.map_district)
    private EditText district;
    @ViewInject(R.id.map_street)
    private EditText street;
    @ViewInject(R.id.map_address)
    private EditText address;
    @ViewInject(R.id.map_latitude)
    private EditText latitude;
    @ViewInject(R.id.map_longitude)
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);
        InjectUtils.injectViews(this);
        LatLng ll = getIntent().getParcelableExtra("ll");
        if (ll != null) {
            latitude.setText(String.valueOf(ll.latitude));
            longitude.setText(String.valueOf(ll.longitude));
        }

        findViewById(R.id.map_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(text(province)) || TextUtils.isEmpty(text(city))
                        || TextUtils.isEmpty(text(district)) || TextUtils.isEmpty(text(address))
                        || TextUtils.isEmpty(text(latitude)) || TextUtils.isEmpty(text(longitude))) {
                    UIUtil.toast(AddressMapActivity.this, "请填写完整的地址");
                    return;
                }
                LatLng location;
                try {
                    location = new LatLng(Double.parseDouble(text(latitude)), Double.parseDouble(text(longitude)));
                } catch (NumberFormatException e) {
                    UIUtil.toast(AddressMapActivity.this, "请填写完整的地址");
                    return;
                }
                ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
                component.province = text(province);
                component.city = text(city);
                component.district = text(district);
                component.street = text(street);
                PoiInfo poi = new PoiInfo();
                poi.address = text(address);
                poi.location = location;

                Intent data = new Intent();
                data.putExtra("address", component);
                data.putExtra("poi", poi);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}

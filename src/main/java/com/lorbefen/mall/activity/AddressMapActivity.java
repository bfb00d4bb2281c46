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
 * Place picker for AddressEditActivity2. The map is not rebuilt: the user types the place, which
 * comes back as "address" (province, city, district, street) and "poi" (address and position).
 * With no geocoding the position is the one passed in as "ll" (0,0 when none).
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);
        InjectUtils.injectViews(this);

        findViewById(R.id.map_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(text(province)) || TextUtils.isEmpty(text(city))
                        || TextUtils.isEmpty(text(district)) || TextUtils.isEmpty(text(address))) {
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
                LatLng ll = getIntent().getParcelableExtra("ll");
                poi.location = ll != null ? ll : new LatLng(0, 0);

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

package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CouponAdapter;

import java.util.ArrayList;

/**
 * Choose the order's coupon from "coupon_list"; returns the list and the chosen "position".
 */
public class CouponActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        final ArrayList<MKCoupon> couponList = (ArrayList<MKCoupon>) getIntent().getSerializableExtra("coupon_list");
        CouponAdapter adapter = new CouponAdapter(this);
        adapter.setData(couponList);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.null_coupon));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the caller marks the chosen one
                for (MKCoupon coupon : couponList) {
                    coupon.setSelect(false);
                }
                Intent data = new Intent();
                data.putExtra("position", position);
                data.putExtra("coupon_list", couponList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}

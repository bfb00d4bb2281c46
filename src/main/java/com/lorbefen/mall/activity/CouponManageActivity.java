package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CouponAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.util.Arrays;

/**
 * 我的优惠券 by status, and exchanging a coupon code.
 */
public class CouponManageActivity extends BaseFragmentActivity {
    /** Coupon status: 30 unused (the one MineFragment counts), 40 used, 50 expired. */
    private static final int STATUS_UNUSED = 30;
    private static final int STATUS_USED = 40;
    private static final int STATUS_EXPIRED = 50;

    @ViewInject(R.id.coupon_status)
    private RadioGroup statusGroup;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.coupon_code)
    private EditText codeEdit;

    private CouponAdapter adapter;
    private int status = STATUS_UNUSED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_manage);
        InjectUtils.injectViews(this);

        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.null_coupon));
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                status = checkedId == R.id.status_used ? STATUS_USED
                        : checkedId == R.id.status_expired ? STATUS_EXPIRED : STATUS_UNUSED;
                initData();
            }
        });
        findViewById(R.id.coupon_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange(codeEdit.getText().toString().trim());
            }
        });
        initData();
    }

    private void initData() {
        showLoading(false);
        // one request for all of them, as MineFragment does
        MKUserCenter.getCouponList(status, 0, 0xffff, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKCouponResponse response = (MKCouponResponse) baseObject;
                adapter.setData(response.getData().getCoupon_list() == null ? null
                        : Arrays.asList(response.getData().getCoupon_list()));
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                adapter.setData(null);
                UIUtil.toast(CouponManageActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(CouponManageActivity.this, getString(R.string.http_error));
            }
        });
    }

    private void exchange(String code) {
        if (TextUtils.isEmpty(code)) {
            UIUtil.toast(this, "请输入兑换码");
            return;
        }
        showLoading(false);
        MKUserCenter.exchangeCoupon(code, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(CouponManageActivity.this, "兑换成功");
                codeEdit.setText("");
                // the new coupon is an unused one; checking that tab reloads it
                if (status == STATUS_UNUSED) {
                    initData();
                } else {
                    statusGroup.check(R.id.status_unused);
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(CouponManageActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(CouponManageActivity.this, getString(R.string.http_error));
            }
        });
    }
}

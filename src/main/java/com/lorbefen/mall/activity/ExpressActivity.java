package com.lorbefen.mall.activity;

import android.os.Bundle;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.ExpressFragment;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 物流详情 of the order "order_uid": its delivery info shown by ExpressFragment.
 */
public class ExpressActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);

        showLoading(false);
        MKOrderCenter.getOrder(getIntent().getStringExtra("order_uid"), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKOrder order = ((MKOrderResponse) baseObject).getData().getOrder();
                MKOrder.Delivery_info info = order == null ? null : order.getDelivery_info();
                if (info == null) {
                    UIUtil.toast(ExpressActivity.this, "暂无物流信息");
                    return;
                }
                if (info.getDelivery_detail_list() == null) {
                    info.setDelivery_detail_list(new MKOrder.Delivery_info.Delivery_detail[0]);
                }
                Bundle args = new Bundle();
                args.putSerializable("data", info);
                ExpressFragment fragment = new ExpressFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.express_container, fragment).commitAllowingStateLoss();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(ExpressActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(ExpressActivity.this, getString(R.string.http_error));
            }
        });
    }
}

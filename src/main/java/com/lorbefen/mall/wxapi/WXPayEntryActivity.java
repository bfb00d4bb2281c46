/*
 * Turns WeChat's payment response into navigation. The SDK is given the intent both on creation
 * and on a new intent, so a reused instance also reacts. onResp reads the pending order's saved
 * values, starts the success or order detail screen, and closes.
 */
package com.lorbefen.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.activity.PaySuccessActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's pay result. The payer saved MKStorage "order_uid" and "sum_money" before paying;
 * success opens the pay-success screen, anything else the unpaid order.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current for the reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // "0" is used when nothing was saved and is passed on to the next screen as is.
        String order_uid = MKStorage.getStringValue("order_uid", "0");
        Intent intent;
        // Only ERR_OK counts as paid; a cancel or any error code falls to the order detail branch.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("order_uid", order_uid);
            intent.putExtra("sum_money", MKStorage.getStringValue("sum_money", "0"));
            intent.putExtra("pay_type", "微信支付");
            intent.putExtra("fragmentTag", 2);
        } else {
            intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_uid", order_uid);
            intent.putExtra("fragmentTag", 1);
        }
        startActivity(intent);
        // Finishing after startActivity keeps this layout-less activity out of the back stack.
        finish();
    }
}

/*
 * Receives WeChat's response intent, sends a successful login authorization code to in-app
 * receivers over a local broadcast, and closes at once without showing a layout.
 */
package com.lorbefen.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lorbefen.mall.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：登录授权成功后把 code 广播给等待中的 LoginActivity。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
        // The activity finishes right after handing the intent to the SDK; it keeps no reference
        // to the api.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied login and any other response type send nothing, so a waiting
        // receiver hears nothing then; receivers must match the action string and the "code" key.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("WE_CHAT_CODE_RESP_SUCCESS");
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}

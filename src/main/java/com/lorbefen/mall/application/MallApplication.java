/*
 * Sets up the shared libraries once per process in a fixed order, then asks the server for a
 * session token. The token is stored only when the response code is SUCCESS.
 */
package com.lorbefen.mall.application;

import android.app.Application;

import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.device.MKDevice;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;

import org.json.JSONObject;

/**
 * 启动时初始化: 存储、设备、网络、接口地址(url_setting)、图片、店铺配置, 然后获取 session_token
 */
public class MallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // These init calls all run before refreshSessionToken, in the order written.
        MKStorage.init(this);
        MKDevice.init(this);
        MKUrl.init(this);
        MKNetwork.getInstance().init(this);
        MKImage.getInstance().init(this);
        CompanyConfiguration.getInstance().config(this);
        MKNetworkWrap.getInstance().refreshSessionToken(new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The JSON is turned back into a string so the library parser can build the typed
                // response.
                MKNetworkWrap.MKSessionResponse response = MKNetworkWrap.MKSessionResponse.parseModel(
                        jsonObject.toString(), MKNetworkWrap.MKSessionResponse.class);
                // On any other code, and in the empty onError, this code saves nothing.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    MKNetworkWrap.getInstance().saveSessionToken(response.getData().getSession_token());
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}

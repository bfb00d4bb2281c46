/*
 * Sends the store requests: a paged store list for a seller and the delivery modes that seller
 * supports. It follows the same path as the other centers: common params, its own params, then
 * api_sign last. The reply is parsed with parseModel, and the listener gets onSuccess when the
 * code equals SUCCESS, onFail for any other code, and onError on a transport failure.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Store requests; same pattern as MKItemCenter (common params, api_sign last).
 */
public class MKStoreCenter {

    /**
     * Pages through a seller's stores; offset and count are sent as decimal strings, e.g. offset
     * 20 and count 10 give "20" and "10".
     */
    public static void getStoreSellerList(long offset, int count, long seller_id, final MKBusinessListener listener) {
        // Unlike the address calls, no argument is checked except the listener.
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        params.put("seller_id", String.valueOf(seller_id));
        // Signed after offset, count and seller_id are in the map, so they are covered by the
        // sign.
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.STORE_GET_SELLER_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // parseModel does not return null, so getCode is safe even when the body does not
                // fit the model.
                MKStoreSellerListResponse response = MKStoreSellerListResponse.parseModel(jsonObject.toString(), MKStoreSellerListResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Asks which delivery modes a seller offers; the answer comes as two booleans in data.
     */
    public static void getStoreDeliveryTypeSupport(long seller_id, final MKBusinessListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("seller_id", String.valueOf(seller_id));
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.STORE_GET_STORE_DELIVERY_TYPE_SUPPORT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKStoreDeliveryTypeSupportResponse response = MKStoreDeliveryTypeSupportResponse.parseModel(jsonObject.toString(), MKStoreDeliveryTypeSupportResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }
}

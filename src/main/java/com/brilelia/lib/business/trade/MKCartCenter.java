/*
 * Wraps the cart and settlement HTTP calls. Each method builds a parameter map from the common
 * parameters plus its own values, adds an api_sign computed over that map as the last step, and
 * sends it through the shared MKNetworkWrap instance with GET or POST. The network callback parses
 * the JSON body into the matching response model and routes it to the caller's MKBusinessListener.
 * It calls onSuccess when the code equals MKResponseCode.SUCCESS, onFail for any other code, and
 * onError when the request itself fails.
 */
package com.brilelia.lib.business.trade;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKCartCenter {

    public static void getCartList(final MKBusinessListener mkBusinessListener) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // The signature must be computed after every other entry is in the map; a parameter put
        // afterwards would be sent but not covered by api_sign.
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.GET_CART_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCartResponse response = MKCartResponse.parseModel(jsonObject.toString(), MKCartResponse.class);
                // Comparing from the constant side means a response with no code goes to onFail
                // rather than throwing.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });

    }

    /**
     * Sends number as its decimal string, for example 3 becomes "3"; no range check is done here.
     */
    public static void updateCart(String cart_item_uid, int number, final MKBusinessListener listener) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("cart_item_uid", cart_item_uid);
        param.put("number", String.valueOf(number));
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CART, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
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

    public static void removeCart(String[] cart_item_uid_list, final MKBusinessListener mkBusinessListener) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());

        // Serialises the ids into a single JSON array string, so ["a","b"] travels as one
        // parameter and an empty array sends "[]"; a null array throws at the loop before any
        // request is made.
        JSONArray jsonArray = new JSONArray();
        for (String s : cart_item_uid_list) {
            jsonArray.put(s);
        }
        param.put("cart_item_uid_list", jsonArray.toString());
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.REMOVE_CART, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    public static void getSettlement(List<MKCartOrder> order_item_list, String consignee_uid, final MKBusinessListener mkBusinessListener) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // The order list travels as one JSON string produced by JSONUtil.
        param.put("order_item_list", JSONUtil.objectToJson(order_item_list));
        // consignee_uid is left out entirely when null or empty, so it is neither sent nor signed.
        if (!TextUtils.isEmpty(consignee_uid)) {
            param.put("consignee_uid", consignee_uid);
        }
        param.put("api_sign", ApiUtils.getApiSign(param));

        // Settlement, like the cart list, is requested with GET, while updateCart and removeCart
        // use POST.
        MKNetworkWrap.getInstance().get(MKUrl.GET_SETTLEMENT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKSettlementResponse response = MKSettlementResponse.parseModel(jsonObject.toString(), MKSettlementResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });

    }

}

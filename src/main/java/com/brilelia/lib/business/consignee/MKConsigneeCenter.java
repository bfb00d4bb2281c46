/*
 * Sends the address-book requests: list, add, update, delete, and set default. Each method returns
 * without a request if a required argument is null or empty. Otherwise it merges the common
 * params, adds its own, and computes api_sign last from the map. It then sends through
 * MKNetworkWrap and parses the reply with parseModel, which does not return null. A reply code
 * equal to MKResponseCode.SUCCESS goes to onSuccess, any other code goes to onFail, and a
 * transport error goes to onError with no object.
 */
package com.brilelia.lib.business.consignee;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery address requests; same pattern as MKItemCenter (common params, api_sign last).
 */
public class MKConsigneeCenter {

    /**
     * Fetches every saved address in a single request; there are no paging params.
     */
    public static void getConsigneeList(final MKBusinessListener listener) {
        // With no listener there is nowhere to report to, so no request is sent.
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        // The sign is computed from the map as filled so far, so any param added after this line
        // is not covered by it.
        params.put("api_sign", ApiUtils.getApiSign(params));

        // The list is fetched by GET; the methods that change addresses below use POST.
        MKNetworkWrap.getInstance().get(MKUrl.GET_CONSIGNEE_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // parseModel returns an empty instance when the JSON does not fit, so getCode
                // below is never called on null.
                MKConsigneeListResponse response = MKConsigneeListResponse.parseModel(jsonObject.toString(), MKConsigneeListResponse.class);
                // Example: code "10000" gives onSuccess; any other code, or none at all (null),
                // gives onFail with the parsed reply.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            // Transport failures reach the caller with no reply object, unlike onFail.
            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Adds an address, sending the whole MKConsignee serialized as one "consignee" param.
     */
    public static void addConsigneeWithLL(MKConsignee consignee, final MKBusinessListener listener) {
        if (consignee == null || listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        // The JSON is put before api_sign is computed, so the address is part of the signed map.
        params.put("consignee", JSONUtil.objectToJson(consignee));
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ADD_CONSIGNEE_WITH_LL, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Parsed as MKAddConsigneeResponse so that onSuccess receives the new
                // consignee_uid in its data.
                MKAddConsigneeResponse response = MKAddConsigneeResponse.parseModel(jsonObject.toString(), MKAddConsigneeResponse.class);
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
     * Updates an address; the reply carries no data, so a bare MKBaseResponse is parsed.
     */
    public static void updateConsigneeByLL(MKConsignee consignee, final MKBusinessListener listener) {
        if (consignee == null || listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("consignee", JSONUtil.objectToJson(consignee));
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CONSIGNEE_BY_LL, params, new MKNetwork.NetworkListener() {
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

    /**
     * Deletes several addresses in one request; a null or zero-length array sends nothing.
     */
    public static void deleteConsignee(String[] consignee_uid_list, final MKBusinessListener listener) {
        if (consignee_uid_list == null || consignee_uid_list.length <= 0 || listener == null) {
            return;
        }
        // The uids are packed into one JSON array string, e.g. {"a","b"} becomes ["a","b"] under
        // consignee_uid_list.
        JSONArray jsonArray = new JSONArray();
        for (String uid : consignee_uid_list) {
            jsonArray.put(uid);
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("consignee_uid_list", jsonArray.toString());
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.DELETE_CONSIGNEE, params, new MKNetwork.NetworkListener() {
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

    /**
     * Marks one address as the default.
     */
    public static void setDefaultConsignee(String consignee_uid, final MKBusinessListener listener) {
        // TextUtils.isEmpty covers both null and "", so either one sends nothing.
        if (TextUtils.isEmpty(consignee_uid) || listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("consignee_uid", consignee_uid);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.DEFAULT_CONSIGNEE, params, new MKNetwork.NetworkListener() {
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
}

/*
 * Static entry points for the item service. Each method checks its arguments, fills a string map
 * with the common parameters plus its own fields, signs the map, and sends it through the shared
 * MKNetworkWrap instance: GET for reads and POST for writes. The network callback parses the JSON
 * into a response model and passes it to the caller's MKBusinessListener. onSuccess is called when
 * the code equals MKResponseCode.SUCCESS, onFail receives the same parsed object otherwise, and
 * onError fires when the network layer reports an error. Invalid arguments or a null listener make
 * a method return at once, with no request and no callback.
 */
package com.brilelia.lib.business.item;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.comment.MKCommentListResponse;
import com.brilelia.lib.business.item.comment.MKCommentResponse;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every call builds a fresh local parameter map, so concurrent calls
 * share no request data.
 */
public class MKItemCenter {
    /**
     * 获取商品列表,通过指定分类获取其商品,可指定价格排序的排列方式等信息
     * 列表为空时按失败回调
     */
    public static void getItemList(String category_id, String brand_id, String keyword, String order_by, String asc,
                                   long offset, int count, final MKBusinessListener mkBusinessListener) {
        // Without a listener the result could not be delivered, so no request is made and the
        // method returns silently.
        if (null == mkBusinessListener) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Common parameters go in first, so the per-call entries put below override any key the
        // two share.
        params.putAll(ApiUtils.getCommonParams());
        // The three filters are optional: a null or empty value is left out of the request
        // entirely, so a keyword of "" sends no keyword key at all.
        if (!TextUtils.isEmpty(category_id)) {
            params.put("category_id", category_id);
        }
        if (!TextUtils.isEmpty(brand_id)) {
            params.put("brand_id", brand_id);

        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);

        }
        // order_by and asc are put even when null, and offset and count are not range-checked
        // here, unlike in commentList.
        params.put("order_by", order_by);
        params.put("asc", asc);
        // offset and count travel as decimal strings; offset 20 and count 10 become "20" and "10".
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        // The signature is taken from the map after every other entry is in; an entry added after
        // this line would be sent without having been passed to getApiSign.
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.ITEM_LIST_GET, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemListResponse mkItemListResponse = MKItemListResponse.parseModel(jsonObject.toString(), MKItemListResponse.class);
                // A success code alone is not enough here. An empty item_list goes to onFail, so a
                // caller paging past the last result sees a failure, not an empty success.
                if (MKResponseCode.SUCCESS.equals(mkItemListResponse.getCode()) && mkItemListResponse.getData().getItem_list().length > 0) {
                    mkBusinessListener.onSuccess(mkItemListResponse);
                } else {
                    mkBusinessListener.onFail(mkItemListResponse);
                }
            }

            @Override
            public void onError() {
                // Transport errors reach onError with no response object, unlike onFail, which
                // receives the parsed server answer.
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * 获取商品详情
     */
    public static void getItem(String item_uid, final MKBusinessListener listener) {
        // An empty uid and a null listener both abort before any request, and the caller gets no
        // callback in either case.
        if (TextUtils.isEmpty(item_uid) || null == listener) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid", item_uid);
        params.put("api_sign", ApiUtils.getApiSign(params));


        // Single-item reads use GET. Unlike getItemList, a success code is passed on with no check
        // of the payload.
        MKNetworkWrap.getInstance().get(MKUrl.ITEM_GET, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemResponse mkItemResponse = MKItemResponse.parseModel(jsonObject.toString(), MKItemResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkItemResponse.getCode())) {
                    listener.onSuccess(mkItemResponse);
                } else {
                    listener.onFail(mkItemResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Adds every given item to the collection in one POST; the uid array is sent as one JSON array
     * string, not as repeated keys.
     */
    public static void addCollect(String[] item_uid_list, final MKBusinessListener listener) {
        // A null or zero-length array returns without a request or a callback.
        if (null == item_uid_list || item_uid_list.length <= 0 || null == listener) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        // Elements are copied in array order; {"a","b"} becomes the parameter value ["a","b"].
        for (String uid : item_uid_list) {
            jsonArray.put(uid);
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid_list", jsonArray.toString());
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_COLLECT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only the base response is parsed here, and its code alone decides which listener
                // method is called.
                MKBaseResponse mkBaseResponse = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkBaseResponse.getCode())) {
                    listener.onSuccess(mkBaseResponse);
                } else {
                    listener.onFail(mkBaseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Same steps as addCollect, sent to the delete endpoint: identical validation, JSON encoding
     * and callback routing.
     */
    public static void deleteCollect(String[] item_uid_list, final MKBusinessListener listener) {
        if (null == item_uid_list || item_uid_list.length <= 0 || null == listener) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (String uid : item_uid_list) {
            jsonArray.put(uid);
        }

        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid_list", jsonArray.toString());
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ITEM_DELETE_COLLECT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse mkBaseResponse = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkBaseResponse.getCode())) {
                    listener.onSuccess(mkBaseResponse);
                } else {
                    listener.onFail(mkBaseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Only sku_uid is validated; number is sent as given, so zero or negative counts reach the
     * server unchanged.
     */
    public static void addCart(String sku_uid, int number, final MKBusinessListener listener) {
        if (TextUtils.isEmpty(sku_uid) || null == listener) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("sku_uid", sku_uid);
        params.put("number", String.valueOf(number));
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_CART, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse mkBaseResponse = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkBaseResponse.getCode())) {
                    listener.onSuccess(mkBaseResponse);
                } else {
                    listener.onFail(mkBaseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 添加评论
     */
    public static void addComment(String item_uid, String order_uid, String title, String content, final MKBusinessListener listener) {
        // All four text fields are required; if any one is null or empty, the call is dropped
        // silently.
        if (TextUtils.isEmpty(item_uid) || TextUtils.isEmpty(order_uid) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || null == listener) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid", item_uid);
        params.put("order_uid", order_uid);
        params.put("title", title);
        params.put("content", content);
        params.put("api_sign", ApiUtils.getApiSign(params));
        MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_COMMENT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The parsed MKCommentResponse goes to the listener on both branches, so on
                // failure the caller can still read the server's code.
                MKCommentResponse mkCommentResponse = MKCommentResponse.parseModel(jsonObject.toString(), MKCommentResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkCommentResponse.getCode())) {
                    listener.onSuccess(mkCommentResponse);
                } else {
                    listener.onFail(mkCommentResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 获取评论列表
     */
    public static void commentList(String item_uid, long offset, int count, final MKBusinessListener listener) {
        // Paging is checked here: a negative offset, or a count of zero or less, returns before
        // any request, so count 0 sends nothing.
        if (TextUtils.isEmpty(item_uid) || offset < 0 || count <= 0 || null == listener) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid", item_uid);
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        params.put("api_sign", ApiUtils.getApiSign(params));
        MKNetworkWrap.getInstance().get(MKUrl.ITEM_COMMENT_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCommentListResponse mkCommentListResponse = MKCommentListResponse.parseModel(jsonObject.toString(), MKCommentListResponse.class);
                // A success code goes to onSuccess even if the comment list is empty, unlike
                // getItemList.
                if (MKResponseCode.SUCCESS.equals(mkCommentListResponse.getCode())) {
                    listener.onSuccess(mkCommentListResponse);
                } else {
                    listener.onFail(mkCommentListResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }
}

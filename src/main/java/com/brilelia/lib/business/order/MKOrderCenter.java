/*
 * Static helpers that send order requests to the server and report the outcome through an
 * MKBusinessListener callback. Each method builds a fresh HashMap of string parameters, merges in
 * ApiUtils.getCommonParams(), adds an api_sign computed from that map as the last entry, and sends
 * a GET or POST through the MKNetworkWrap singleton. When a reply arrives, its JSON text is parsed
 * into a response model. The listener gets onSuccess when the model's code equals
 * MKResponseCode.SUCCESS, onFail with the same model otherwise, and onError when the network layer
 * reports an error. No state is kept between calls, and the methods can be called in any order.
 */
package com.brilelia.lib.business.order;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.order.refund.MKGetOrderRefundReasonListResponse;
import com.brilelia.lib.business.order.refund.MKOrderRefund;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;
import com.brilelia.lib.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every request is independent and the callbacks run
 * from the network listener passed to MKNetworkWrap.
 */
public class MKOrderCenter {

    /**
     * 添加订单
     *
     * @param order
     * @param listener
     */
    public static void addOrder(MKOrder order, final MKBusinessListener listener) {
        // An early return here means the listener is never called, so a caller that passes a null
        // order gets no callback of any kind.
        if (order == null || listener == null) {
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // The order is sent as one JSON string value. Because the common parameters are merged
        // after it, a common key also named "order" would replace this value.
        param.put("order", JSONUtil.objectToJson(order));
        param.putAll(ApiUtils.getCommonParams());
        // The signature is computed from the map passed in, so it must be put after every other
        // parameter. A value added later would not be part of the map at signing time.
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_ADD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The whole reply object is turned back into text and parsed into the typed
                // response, so the listener gets the model rather than raw JSON.
                MKAddOrderResponse response = MKAddOrderResponse.parseModel(jsonObject.toString(),
                        MKAddOrderResponse.class);
                // Calling equals on the constant means a reply without a code goes to onFail
                // instead of throwing.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            // Transport failures carry no response model, so the listener only learns that the
            // request did not complete.
            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 获取支付钱所需信息
     *
     * @param pay_type  支付类型
     * @param listener
     */
    public static void getPayment(String order_uid, String pay_type, final MKBusinessListener listener) {
        // Only the listener is checked here. A null or empty order_uid or pay_type is still put
        // into the map and sent.
        if (listener == null) {
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // Common parameters go in first here, so the request-specific values put after them win if
        // a key clashes. addOrder uses the opposite order.
        param.putAll(ApiUtils.getCommonParams());
        param.put("order_uid", order_uid);
        param.put("pay_type", pay_type);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.GET_PAYMENT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Logs the raw reply text before parsing, which helps when the payment payload
                // fails to map onto MKPaymentResponse.
                L.d("response: " + jsonObject.toString());
                MKPaymentResponse response = MKPaymentResponse.parseModel(jsonObject.toString(),
                        MKPaymentResponse.class);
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
     * 通知支付结果给服务器
     *
     * @param payment_id
     * @param listener
     */
    public static void updatePayment(String order_uid, String payment_id,
                                     final MKBusinessListener listener) {
        // As in getPayment, only the listener is required, and both identifiers are sent as given.
        if (listener == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("order_uid", order_uid);
        param.put("payment_id", payment_id);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // The payment result is reported with a POST and answered with a plain MKBaseResponse that
        // carries only the outcome code.
        MKNetworkWrap.getInstance().post(MKUrl.UPDATE_PAYMENT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                L.d("response: " + jsonObject.toString());
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * 获取订单列表
     *
     * @param offset    偏移量
     * @param count     要获取的数量
     * @param listener
     * @param orderStatus 订单状态
     */
    public static void orderList(int orderStatus, long offset, int count, final MKBusinessListener listener) {
        // Invalid paging returns without a callback. For example, offset -1 or count 0 both stop
        // here, while offset 0 with count 20 goes on.
        if (offset < 0 || count <= 0 || listener == null) {
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // An orderStatus of 0 means no status filter, and the key is left out. orderList(0, 0, 20,
        // l) sends offset=0 and count=20 only, while orderList(2, 20, 20, l) also sends
        // order_status=2.
        if(orderStatus != 0){
            param.put("order_status", String.valueOf(orderStatus));
        }
        // The long offset is sent as its decimal text, so values above the int range pass through
        // unchanged.
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));

        // The list is fetched with GET, so these parameters, the signature included, form the
        // query that MKNetworkWrap sends.
        MKNetworkWrap.getInstance().get(MKUrl.ORDER_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKOrderListResponse response = MKOrderListResponse.parseModel(jsonObject.toString(),
                        MKOrderListResponse.class);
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
     * 获取订单详情
     *
     * @param order_uid
     * @param listener
     * @see MKOrder
     */
    public static void getOrder(String order_uid, final MKBusinessListener listener) {
        // TextUtils.isEmpty treats both null and "" as missing, so neither triggers a request or a
        // callback.
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("order_uid", order_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // The reply is parsed into MKOrderResponse, which is the model the listener receives for
        // one order's details.
        MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKOrderResponse response = MKOrderResponse.parseModel(jsonObject.toString(),
                        MKOrderResponse.class);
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
     * 删除订单
     *
     * @param order_uid
     * @param listener
     */
    public static void deleteOrder(String order_uid, final MKBusinessListener listener) {
        // Uses the same guard as getOrder: an empty uid or a null listener ends the call silently.
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("order_uid", order_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // Deletion is a POST, and the server's answer only signals success or failure through its
        // code.
        MKNetworkWrap.getInstance().post(MKUrl.ORDER_DELETE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * 取消订单
     *
     * @param order_uid
     * @param listener
     */
    public static void cancelOrder(String order_uid, final MKBusinessListener listener) {
        // Same guard and parameter set as deleteOrder. Only the endpoint differs.
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("order_uid", order_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // Sent to ORDER_CANCEL. The listener receives a base response whose code tells whether the
        // cancel was accepted.
        MKNetworkWrap.getInstance().post(MKUrl.ORDER_CANCEL, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * 申请退款
     *
     * @param order_uid
     * @param refund_reason 退款原因
     * @param listener
     */
    public static void applyRefund(String order_uid, String refund_reason,
                                   final MKBusinessListener listener) {
        // Only order_uid and the listener are checked. refund_reason is sent as given, even when
        // empty.
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("order_uid", order_uid);
        param.put("refund_reason", refund_reason);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // The refund request is a POST, and its result is reported through the same SUCCESS
        // comparison as the other calls.
        MKNetworkWrap.getInstance().post(MKUrl.ORDER_APPLY_REFUND, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * 确认收货
     *
     * @param order_uid_list
     * @param listener
     */
    public static void receiptOrder(String[] order_uid_list, final MKBusinessListener listener) {
        // A null or zero-length array returns before any work, so at least one uid is always sent.
        if (order_uid_list == null || order_uid_list.length <= 0 || listener == null) {
            return;
        }
        // The uids are packed into one JSON array so that several orders fit in a single
        // parameter. For example, {"a1","b2"} becomes the text ["a1","b2"].
        JSONArray jsonArray = new JSONArray();
        for (String order_uid : order_uid_list) {
            jsonArray.put(order_uid);
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // The array's text form is what gets signed and sent, so the uids keep the order they had
        // in the input array.
        param.put("order_uid_list", jsonArray.toString());
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_RECEIPT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * 获取各种订单的数量
     *
     * @param listener
     */
    public static void getOrderStatistic(final MKBusinessListener listener) {
        // The listener is the only input, and without it nothing is sent.
        if (listener == null) {
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // No request-specific keys are needed, so the signature covers only the common parameters.
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET_STATISTIC, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // MKOrderStatisticResponse carries the per-status order counts that the listener
                // receives on success.
                MKOrderStatisticResponse orderStatisticResponse
                        = MKOrderStatisticResponse.parseModel(jsonObject.toString(),
                        MKOrderStatisticResponse.class);
                if (MKResponseCode.SUCCESS.equals(orderStatisticResponse.getCode())) {
                    listener.onSuccess(orderStatisticResponse);
                } else {
                    listener.onFail(orderStatisticResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 添加商品评价
     *
     * @param commentList
     * @param listener
     */
    public static void addOrderComment(List<MKOrderComment> commentList, final MKBusinessListener listener) {
        // Only the listener is checked before the list is walked.
        if (listener == null){
            return;
        }

        // Each MKOrderComment is wrapped in its request form before serialising, so the server
        // receives the MKOrderCommentReq shape, one entry per input comment and in the same order.
        List<MKOrderComment.MKOrderCommentReq> commentReqList = new ArrayList<>();
        for (MKOrderComment comment : commentList){
            commentReqList.add(new MKOrderComment.MKOrderCommentReq(comment));
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // The whole comment list is sent as one JSON string under item_comment_list.
        param.put("item_comment_list",JSONUtil.objectToJson(commentReqList));
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_COMMENT_ADD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * Sends the refund items for one order. It adds the stored user id alongside the common
     * parameters.
     */
    public static void refundOrder(String orderUid, List<MKOrderRefund> orderRefundList, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // Reads user_id from MKStorage and falls back to "" when nothing is stored, so the key is
        // always present in the signed map.
        param.put("user_id", MKStorage.getStringValue("user_id",""));
        // The refund entries are serialised as one JSON string.
        param.put("refund_list",JSONUtil.objectToJson(orderRefundList));
        param.put("order_uid",orderUid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_REFUND, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKBaseResponse.class);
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
     * 获取订单退货原因列表
     *
     * @param listener
     */
    public static void getOrderRefundReasonList(final MKBusinessListener listener) {
        // Requests the list of refund reasons using only the common parameters and the signature.
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET_REFUND_REASON_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The class argument decides the returned type, so the static call through
                // MKBaseResponse still yields a MKGetOrderRefundReasonListResponse that is handed
                // to the listener.
                MKGetOrderRefundReasonListResponse response = MKBaseResponse.parseModel(jsonObject.toString(),
                        MKGetOrderRefundReasonListResponse.class);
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

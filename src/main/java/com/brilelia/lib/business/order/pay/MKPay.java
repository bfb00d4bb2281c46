/*
 * Starts payments through three provider SDKs from an Activity: Alipay, WeChat and UnionPay. Only
 * the Alipay path reports back to the caller. It runs the blocking PayTask.pay on a new thread and
 * posts the raw result string to a Handler created on the calling thread, which wraps it in a
 * PayResult and calls a PayServiceListener. The WeChat path fills a PayReq from the supplied
 * fields and hands it to the WeChat SDK, and the UnionPay path forwards its arguments to the
 * UnionPay SDK; neither of these returns a result.
 */
package com.brilelia.lib.business.order.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.utils.UIUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class MKPay {
    /**
     * Message codes shared by the worker thread and the Handler; the worker thread always sends
     * SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    public static void aliPay(Activity context, String param, PayServiceListener payServiceListener) {
        try {
            final Activity _context = context;
            final String _param = param;
            final PayServiceListener _payServiceListener = payServiceListener;
            // The no-argument Handler binds to the calling thread's Looper, so aliPay must be
            // called from a thread that has one, normally the UI thread; otherwise the constructor
            // throws and the catch below only prints the stack trace.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (null != _payServiceListener) {
                        if (msg == null || msg.obj == null) {
                            _payServiceListener.onFail(payResult);
                            return;
                        }
                        switch (msg.what) {
                            case SDK_PAY_FLAG: {
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    _payServiceListener.onSuccess(payResult);
                                } else {
                                    // 判断resultStatus 为非“9000”则代表可能支付失败
                                    _payServiceListener.onFail(payResult);
                                }
                                break;
                            }
                            case SDK_CHECK_FLAG: {
                                // Shows the raw message object in a toast and does not call the
                                // listener at all.
                                UIUtil.toast(_context, "检查结果为：" + msg.obj);
                                break;
                            }
                            default: {
                                _payServiceListener.onFail(payResult);
                                break;
                            }
                        }
                    }
                }
            };

            Thread payThread = new Thread() {
                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow ends, which is why it runs off the
                    // calling thread.
                    PayTask alipay = new PayTask(_context);
                    String result = alipay.pay(_param);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            payThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void weixinPay(final Activity context, MKPaymentResponse.MKPayment.MKParam param, String wx_app_id) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, wx_app_id);
        wxApi.registerApp(wx_app_id);
        PayReq req = new PayReq();
        if (null != param) {
            // Each empty or null field is sent as "0" rather than left unset; with a null param
            // the request goes out with every field unset.
            req.appId = TextUtils.isEmpty(param.getAppid()) ? "0" : param.getAppid();
            req.partnerId = TextUtils.isEmpty(param.getPartnerid()) ? "0" : param.getPartnerid();
            req.prepayId = TextUtils.isEmpty(param.getPrepayid()) ? "0" : param.getPrepayid();
            req.timeStamp = TextUtils.isEmpty(param.getTimestamp()) ? "0" : param.getTimestamp();
            req.packageValue = TextUtils.isEmpty(param.getmPackage()) ? "0" : param.getmPackage();
            req.nonceStr = TextUtils.isEmpty(param.getNoncestr()) ? "0" : param.getNoncestr();
            req.sign = TextUtils.isEmpty(param.getSign()) ? "0" : param.getSign();
        }

        wxApi.sendReq(req);
    }

    public static void unionPay(final Activity context, String tn, String mMode) {
        // The two nulls fill the SDK's middle arguments; tn and mMode are passed through
        // unchanged.
        UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, tn, mMode);
    }

    public interface PayServiceListener {
        void onSuccess(PayResult payResult);

        void onFail(PayResult payResult);
    }
}

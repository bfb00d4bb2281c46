// Stand-in for the WeChat SDK's factory (the real SDK is not served). It opens no WeChat and takes
// no money. Like WeChat, it answers by starting <package>.wxapi.WXEntryActivity (sign-in: granted,
// with the code of the device's one WeChat account, made once at random and kept in the app's private
// preferences "standin_wechat", so the shop resolves it to the same identity each time) or
// <package>.wxapi.WXPayEntryActivity (pay: unpaid, unless a test has called answerPaid(notifyUrl):
// then it POSTs trade_no=prepayId there first); handleIntent reads the answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

import standin.PayNotify;

public class WXAPIFactory {
    private static final String ERR_CODE = "standin_err_code";
    private static final String AUTH_CODE = "standin_auth_code";
    private static volatile String notifyUrl;

    private WXAPIFactory() {
    }

    /** Test hook: a PayReq sent after this POSTs trade_no=prepayId to notifyUrl (null: off). */
    public static void answerPaid(String notifyUrl) {
        WXAPIFactory.notifyUrl = notifyUrl;
    }

    /**
     * appId is ignored here, while the WeChat SDK ties the API it returns to that app id.
     */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true and registers nothing, unlike the WeChat SDK, where this registers
                // the app with WeChat.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    answer(context, "WXEntryActivity", BaseResp.ErrCode.ERR_OK, accountCode(context));
                    return true;
                }
                if (!(req instanceof PayReq)) {
                    return false;
                }
                final String url = notifyUrl;
                final String tradeNo = ((PayReq) req).prepayId;
                final Handler main = new Handler(Looper.getMainLooper());
                // off the main thread, as a network call must be
                new Thread() {
                    @Override
                    public void run() {
                        final boolean paid = url != null && tradeNo != null && PayNotify.post(url, tradeNo);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                answer(context, "WXPayEntryActivity",
                                        paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL, null);
                            }
                        });
                    }
                }.start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.hasExtra(AUTH_CODE)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(AUTH_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                    };
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static String accountCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_wechat", Context.MODE_PRIVATE);
        String code = prefs.getString("account_code", null);
        if (code == null) {
            code = UUID.randomUUID().toString();
            prefs.edit().putString("account_code", code).apply();
        }
        return code;
    }

    private static void answer(Context context, String screen, int errCode, String authCode) {
        Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi." + screen)
                .putExtra(ERR_CODE, errCode);
        if (authCode != null) {
            answer.putExtra(AUTH_CODE, authCode);
        }
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
    }
}

/*
 * Wraps the user account and user data endpoints as static calls that all follow one path. Each
 * call builds a HashMap from the common parameters, adds its own fields, puts an api_sign made
 * from that map last, and sends the map through the MKNetworkWrap singleton. The response is
 * parsed into its typed model. The caller's MKBusinessListener gets onSuccess when the code equals
 * MKResponseCode.SUCCESS and any extra check the method adds passes, onFail otherwise, and onError
 * when the network layer reports an error. Password login, platform login, WeChat login, register
 * and forgetPassword write access_token and refresh_token to MKStorage, which isLogin,
 * getAccessToken and clearToken read and reset.
 */
package com.brilelia.lib.business.user;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.business.user.coupon.MKCouponAvailableResponse;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.coupon.MKExchangeCouponResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.L;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户管理类，包括注册、登录、登出、找回密码、修改密码
 */
public class MKUserCenter {

    /**
     * Only SINA and WEIXIN pick a distinct platform in loginByPlatform. getTypeName maps three of
     * the four values to short strings.
     */
    public enum Type {
        QQ, WEIXIN, SINA, WXMOMENT
    }

    /**
     * 登录
     *
     * @param userName          用户名：手机号码
     * @param password          用户密码
     * @param type              登录类型
     * @param mkBusinessListener 成功失败回调
     */
    public static void login(final String userName, final String password, int type,
                             final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        // Common parameters go in first, so a request field put afterwards under the same key
        // replaces the common value, as HashMap.put does.
        param.putAll(ApiUtils.getCommonParams());
        // The login type is the caller's int, sent as its decimal string. It is not the Type enum.
        param.put("login_type", String.valueOf(type));
        param.put("login_name", userName);
        param.put("password", password);
        // getApiSign receives the map as filled so far, so every request field must be put before
        // this line. A field added afterwards would not be part of what the sign is computed from.
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_LOGIN, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse response = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                // Comparing constant-first means a response with a null code yields false and
                // reaches onFail instead of throwing.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    // Both tokens are written before onSuccess, so a listener that calls isLogin
                    // or getAccessToken already sees the new session.
                    MKStorage.setStringValue("access_token", response.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", response.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                // No response object exists here, so onError carries no payload.
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param activity          当前Activity
     * @param type              帐号类型
     * @param mkBusinessListener 成功失败回调
     */
    public static void loginByPlatform(final Activity activity, final Type type,
                                       final MKBusinessListener mkBusinessListener) {
        // Sina is the starting choice, and the switch replaces it only for SINA and WEIXIN. QQ and
        // WXMOMENT therefore keep the Sina platform.
        Platform platform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
        switch (type) {
            case SINA:
                platform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
                break;
            case WEIXIN:
                platform = ShareSDK.getPlatform(activity, Wechat.NAME);
                break;
        }

        // The listener is attached before authorize() at the end of the method, so every callback
        // of that authorization reaches it.
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // A platform error and a user cancel in onCancel both become onError. The listener
                // cannot tell them apart.
                mkBusinessListener.onError();
            }

            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {

                // The request is built and posted from the activity's UI thread rather than from
                // the thread that delivered onComplete.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> param = new HashMap<>();
                        param.putAll(ApiUtils.getCommonParams());
                        // The open id and outer token come from the platform's stored auth data,
                        // filled in by the authorization that just completed.
                        param.put("open_id", platform.getDb().getUserId());
                        // open_type is always the fixed value "1", whichever Type was requested.
                        param.put("open_type", "1");
                        param.put("outer_access_token", platform.getDb().getToken());
                        param.put("api_sign", ApiUtils.getApiSign(param));

                        // only the keys are logged, the values hold the third-party token
                        L.d("platform login param: " + param.keySet());
                        MKNetworkWrap.getInstance().post(MKUrl.OPENID_LOGIN, param, new MKNetwork.NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Only the response's key names are logged, not its values, which
                                // include the tokens.
                                L.d("platform login json: " + jsonObject.names());
                                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                                    // Unlike password login, this path also stores the platform's
                                    // user name under user_name.
                                    MKStorage.setStringValue("user_name", platform.getDb().getUserName());
                                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                                    mkBusinessListener.onSuccess(mkUserResponse);
                                } else {
                                    mkBusinessListener.onFail(mkUserResponse);
                                }
                            }

                            @Override
                            public void onError() {
                                mkBusinessListener.onError();
                            }
                        });
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int action) {
                mkBusinessListener.onError();
            }
        });
        // Starts the authorization and returns at once. Every result arrives later through the
        // listener set above.
        platform.authorize();
    }

    /**
     * 微信登录
     *
     * @param code              wx code
     * @param mkBusinessListener 成功失败回调
     */
    public static void loginByWx(final String code, final MKBusinessListener mkBusinessListener) {
        // Exchanges a WeChat auth code directly with the server, without an Activity or ShareSDK.
        // On success it stores the same two tokens as password login, but no user_name.
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("auth_code", code);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.WX_LOGIN, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                L.d("platform login json: " + jsonObject.names());
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * 注册
     *
     * @param mobile            手机号码
     * @param password          用户密码
     * @param verify_code       验证码
     * @param invitation_code   邀请码
     * @param mkBusinessListener 成功失败回调
     */
    public static void register(final String mobile, String password, String verify_code,
                                String invitation_code, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        // TextUtils.isEmpty is true for both null and "", so the invitation code is sent only when
        // the user actually entered one.
        if(!TextUtils.isEmpty(invitation_code)){
            param.put("invitation_code", invitation_code);
        }
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_REGISTER, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    // The mobile number captured by the anonymous class becomes the stored
                    // user_name, alongside the two tokens.
                    MKStorage.setStringValue("user_name", mobile);
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * 登出
     *
     * @param mkBusinessListener 成功失败回调
     */
    public static void logout(final MKBusinessListener mkBusinessListener) {
        // Only the common parameters and the sign are sent. The stored tokens are not touched, so
        // isLogin stays true until clearToken is called.
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_LOGOUT, param, new MKNetwork.NetworkListener() {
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

    /**
     * 发送短信
     *
     * @param mobile            手机号码
     * @param type              短信类型
     * @param mkBusinessListener 成功失败回调
     */
    public static void sendMsg(String mobile, String type, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        // The SMS type string is passed through unchanged. Its allowed values are defined by the
        // server.
        param.put("type", type);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_SEND_SMS, param, new MKNetwork.NetworkListener() {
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

    /**
     * 忘记密码
     *
     * @param mobile            手机号码
     * @param verify_code       验证码
     * @param password          新密码
     * @param mkBusinessListener 成功失败回调
     */
    public static void forgetPassword(String mobile, String verify_code, String password,
                                      final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_FORGET_PASSWORD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A successful reset returns a user response, and its tokens replace the stored
                // ones just as a login would.
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * 修改密码
     *
     * @param mobile            手机号码
     * @param new_password      新密码
     * @param old_password      原密码
     * @param mkBusinessListener 成功失败回调
     */
    public static void modifyPassword(String mobile, String new_password, String old_password,
                                      final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("new_password", new_password);
        param.put("old_password", old_password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_CHANGE_PASSWORD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Parsed only as a base response. The stored tokens stay as they were after a
                // password change.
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

    /**
     * 收藏列表
     *
     * @param offset            每页数据，偏移量
     * @param count             每页数据，数据量
     * @param mkBusinessListener 成功失败回调
     */
    public static void getCollectionList(long offset, int count,
                                         final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        // Paging is a GET with offset and count sent as decimal strings.
        MKNetworkWrap.getInstance().get(MKUrl.USER_GET_COLLECTION, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemListResponse response = MKItemListResponse.parseModel(jsonObject.toString(), MKItemListResponse.class);
                // Success also needs a non-empty item_list. A page past the end, for example
                // offset 40 when 40 items exist, returns an empty list with a success code and
                // therefore reaches onFail.
                if (MKResponseCode.SUCCESS.equals(response.getCode()) && response.getData().getItem_list().length > 0) {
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
     * 优惠券列表
     *
     * @param status            优惠券状态
     * @param offset            每页数据，偏移量
     * @param count             每页数据，数据量
     * @param mkBusinessListener 成功失败回调
     */
    public static void getCouponList(int status, long offset, int count,
                                     final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("status", String.valueOf(status));
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_COUPON_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCouponResponse response = MKCouponResponse.parseModel(jsonObject.toString(), MKCouponResponse.class);
                // Here only non-null data is required. Unlike the collection list, a success
                // response holding zero coupons still reaches onSuccess.
                if (MKResponseCode.SUCCESS.equals(response.getCode()) && response.getData() != null) {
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
     * 第三方帐号绑定手机号
     *
     * @param mobile            手机号码
     * @param password          用户密码
     * @param verify_code       验证码
     * @param invitation_code   邀请码
     * @param mkBusinessListener 成功失败回调
     */
    public static void bind(final String mobile, String password, String verify_code,
                                String invitation_code, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        // The invitation code is put whatever its value, unlike register, which skips it when
        // empty.
        param.put("invitation_code", invitation_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_BIND, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Logs only the response's key names through android.util.Log.
                Log.d("json bind--->", String.valueOf(jsonObject.names()));
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                // No tokens or user name are written on success; the listener just receives the
                // parsed response.
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * WXMOMENT has no case, so it returns the initial empty string.
     */
    private static String getTypeName(Type type) {
        String typeName = "";
        switch (type) {
            case SINA:
                typeName = "sina";
                break;
            case WEIXIN:
                typeName = "wx";
                break;
            case QQ:
                typeName = "qq";
                break;
        }
        return typeName;
    }

    /**
     * 是否已经登录
     *
     * @return true:已登录，false:未登录
     */
    public static boolean isLogin() {
        // Checks only that a non-empty access_token is stored, not that the server still accepts
        // it. After clearToken both tokens are "", so this returns false.
        return !TextUtils.isEmpty(MKStorage.getStringValue("access_token", ""));
    }

    /**
     * 获取token
     *
     * @return token
     */
    public static String getAccessToken() {
        // Returns "" when no token has been stored or after clearToken.
        return MKStorage.getStringValue("access_token", "");
    }

    /**
     * 清除token
     */
    public static void clearToken() {
        // Overwrites both tokens with "" instead of removing them, and isLogin treats "" as logged
        // out. The stored user_name and user_id are left in place.
        MKStorage.setStringValue("access_token", "");
        MKStorage.setStringValue("refresh_token", "");
    }

    /**
     * 添加身份证信息
     *
     * @param authInfo 身份证信息
     * @param listener 成功失败回调
     */
    public static void addUserAuthInfo(MKAuthInfo authInfo, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // The whole auth info object is sent as one JSON string in a single form field.
        param.put("auth_info", JSONUtil.objectToJson(authInfo));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_ADD_AUTH_INFO, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                        // TextUtils.equals accepts null on either side, so a missing code also
                        // leads to onFail.
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }

        );
    }

    /**
     * 获取身份证信息
     *
     * @param listener 成功失败回调
     */
    public static void getUserAuthInfo(final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        // A GET with only the common parameters. The caller's identity comes from whatever
        // getCommonParams supplies.
        MKNetworkWrap.getInstance().get(MKUrl.USER_GET_AUTH_INFO, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKAuthInfoResponse response = MKAuthInfoResponse.parseModel(jsonObject.toString(), MKAuthInfoResponse.class);
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }

        );
    }


    /**
     * 订单数量统计
     *
     * @param listener 成功失败回调
     */
    public static void getOrderNumber(final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        // The response model carries the order counts, and the only check applied is the response
        // code.
        MKNetworkWrap.getInstance().get(MKUrl.GET_ORDER_NUMBER, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKOrderStatisticResponse response = MKOrderStatisticResponse.parseModel(jsonObject.toString(), MKOrderStatisticResponse.class);
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }

        );
    }

    /**
     * 获取用户帐号信息，包括积分等
     *
     * @param wealth_type 查询类型
     * @param listener    成功失败回调
     */
    public static void getMyWealth(int wealth_type, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // The wealth type int is sent as its decimal string, and the server chooses which accounts
        // to return.
        param.put("wealth_type", String.valueOf(wealth_type));
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.GET_WEALTH_ACCOUNT, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKWealthResponse response = MKWealthResponse.parseModel(jsonObject.toString(), MKWealthResponse.class);
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }

        );
    }

    /**
     * 获取用户信息
     *
     * @param listener 成功失败回调
     */
    public static void getUserInfo(final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.GET_USER_INFO, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKUserInfoResponse response = MKUserInfoResponse.parseModel(jsonObject.toString(), MKUserInfoResponse.class);
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            // The user id is cached in MKStorage as a string before the listener
                            // runs, so code inside onSuccess can already read it.
                            MKStorage.setStringValue("user_id", String.valueOf(response.getData().getUser().getId()));
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }
        );
    }

    /**
     * 可用优惠券判断
     *
     * @param order_item_list 购物车列表
     * @param coupon_uid      优惠券Code
     * @param listener        成功失败回调
     */
    public static void couponIsAvailable(List<MKCartOrder> order_item_list, String coupon_uid,
                                         final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("coupon_uid", coupon_uid);
        // The cart list goes in as JSON only when it has at least one entry. For a null or empty
        // list, only coupon_uid and the common parameters are sent.
        if (order_item_list != null && order_item_list.size() > 0) {
            param.put("order_item_list", JSONUtil.objectToJson(order_item_list));
        }
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.COUPON_IS_AVAILABLE, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKCouponAvailableResponse response = MKCouponAvailableResponse.parseModel(jsonObject.toString(), MKCouponAvailableResponse.class);
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }
        );
    }

    /**
     * 兑换优惠券
     *
     * @param coupon_code 兑换券码
     * @param listener        成功失败回调
     */
    public static void exchangeCoupon(String coupon_code, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("coupon_code", coupon_code);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // Sent as a POST with the exchange code. The typed response is handed to onSuccess on a
        // success code and to onFail otherwise.
        MKNetworkWrap.getInstance().post(MKUrl.EXCHANGE_COUPON, param, new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MKExchangeCouponResponse response = MKExchangeCouponResponse.parseModel(jsonObject.toString(), MKExchangeCouponResponse.class);
                        if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFail(response);
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                }
        );
    }

}

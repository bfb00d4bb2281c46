/*
 * Holds app-wide settings read from Android resources: store keys, the host, page URLs built from
 * templates, the update and home URLs, the theme color resource id and which payment methods are
 * enabled. One lazily created instance is shared through getInstance. config(Context) must run
 * before the getters are useful, because until then the keys and ids are null and the page URLs
 * still contain the literal {host} placeholder. config checks each value as it reads it and throws
 * IllegalArgumentException at the first missing or inconsistent one.
 */
package com.lorbefen.mall.application;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lorbefen.mall.R;

/**
 * <p/>
 * 额：此类算是一个混杂类, 结合了很多因业务和项目而变的配置信息
 */
public final class CompanyConfiguration {
    /**
     * Set to true only as the last step of config, so a config call that throws leaves it false
     * and the next call reads every value again.
     */
    private boolean init;
    private static CompanyConfiguration instance;
    private String wxAppId;
    private String homeUrl;// 首页跳转的地址
    private String wbAppId;// 微博appkey

    //各种链接地址
    private String urlUpdate;// 版本更新地址
    /**
     * Template: config replaces each {host} in it with the host resource string.
     */
    private String urlFeedBack = "http://{host}/feedback.html";
    private String urlMessage = "http://{host}/message.html";
    private String urlVoucherList = "http://{host}/voucher-list.html";
    private String urlPicDetail = "http://{host}/detail.html?type=content";
    private String urlAddComment = "http://{host}/comment-add.html?order_uid=";
    private String urlCommentList = "http://{host}/detail.html?type=comment";
    private String urlAbout = "http://{host}/about.html";
    private String urlCategories = "http://{host}/categories.html";// 分类页地址
    private String urlPointRule = "http://{host}/point-rule.html";// 积分规则地址

    // 接入店铺的key
    private String mkAppKey;
    private String mkAppPwd;

    /**
     * Must be non-empty, because config rejects a null or empty host before it builds any URL from
     * it.
     */
    private String host;
    // 主题色
    private int themeColorResId;

    private boolean alipaySupport = true;// 是否支持支付宝支付
    private boolean wxpaySupport = true;// 是否支持微信支付
    private boolean unionpaySupport = true;// 是否支持银联支付

    private CompanyConfiguration() {
    }

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static CompanyConfiguration getInstance() {
        if (instance == null) {
            synchronized (CompanyConfiguration.class) {
                if (instance == null)
                    instance = new CompanyConfiguration();
            }
        }
        return instance;
    }

    /**
     * Succeeds at most once per instance, and later calls return at once. The order matters: host
     * is read and checked before the templates are filled.
     */
    public void config(Context ctx) {
        if (!init) {
            Resources res = ctx.getResources();
            mkAppKey = res.getString(R.string.mk_app_key);
            assertParam(mkAppKey, "mk_app_key");

            mkAppPwd = res.getString(R.string.mk_app_pwd);
            assertParam(mkAppPwd, "mk_app_pwd");

            host = res.getString(R.string.host);
            assertParam(host, "host");
            // String.replace swaps every occurrence. On a retry after an earlier failure the URLs
            // no longer hold the placeholder, so replacing again leaves them unchanged.
            final String PLACEHOLDER = "{host}";
            urlFeedBack = urlFeedBack.replace(PLACEHOLDER, host);
            urlMessage = urlMessage.replace(PLACEHOLDER, host);
            urlVoucherList = urlVoucherList.replace(PLACEHOLDER, host);
            urlPicDetail = urlPicDetail.replace(PLACEHOLDER, host);
            urlAddComment = urlAddComment.replace(PLACEHOLDER, host);
            urlCommentList = urlCommentList.replace(PLACEHOLDER, host);
            urlAbout = urlAbout.replace(PLACEHOLDER, host);
            urlCategories = urlCategories.replace(PLACEHOLDER, host);
            urlPointRule = urlPointRule.replace(PLACEHOLDER, host);
            urlUpdate = res.getString(R.string.url_update);
            assertParam(urlUpdate, "urlUpdate");

            homeUrl = res.getString(R.string.home_url);
            assertParam(homeUrl, "homeUrl");
            themeColorResId = R.color.themeColor;

            alipaySupport = res.getBoolean(R.bool.aipay_support);
            wxpaySupport = res.getBoolean(R.bool.wxpay_support);
            unionpaySupport = res.getBoolean(R.bool.unionpay_support);
            // At least one payment method must be enabled; if all three resource flags are false,
            // config throws.
            if (!alipaySupport && !wxpaySupport && !unionpaySupport) {
                assertParam("无支付方式支持");
            }
            wxAppId = res.getString(R.string.wx_app_id);
            // The WeChat app id is required only when WeChat pay is on; otherwise an empty value
            // is accepted.
            if (wxpaySupport) {
                assertParam(wxAppId, "微信支付key缺失");
            }

            // Not checked: it may be empty, and ShareDialog hides its Weibo entry in that case.
            wbAppId = res.getString(R.string.wb_app_id);
            init = true;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, and ex names the setting in the
     * exception message.
     */
    private void assertParam(String value, String ex) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("配置信息出错--->" + ex);
        }
    }

    /**
     * Unconditional variant, used when the failure comes from a combination of values rather than
     * one empty string.
     */
    private void assertParam(String ex) {
        throw new IllegalArgumentException("配置信息出错--->" + ex);
    }

    public String getMkAppKey() {
        return mkAppKey;
    }

    public String getMkAppPwd() {
        return mkAppPwd;
    }

    public String getHost() {
        return host;
    }

    public String getUrlFeedBack() {
        return urlFeedBack;
    }

    public String getUrlMessage() {
        return urlMessage;
    }

    public String getUrlVoucherList() {
        return urlVoucherList;
    }

    public String getUrlPicDetail() {
        return urlPicDetail;
    }

    public String getUrlAddComment() {
        return urlAddComment;
    }

    public String getUrlCommentList() {
        return urlCommentList;
    }

    public String getUrlAbout() {
        return urlAbout;
    }

    public String getUrlCategories() {
        return urlCategories;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public int getThemeColorResId() {
        return themeColorResId;
    }

    public boolean isAlipaySupport() {
        return alipaySupport;
    }

    public boolean isWxpaySupport() {
        return wxpaySupport;
    }

    public boolean isUnionpaySupport() {
        return unionpaySupport;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getWbAppId() {
        return wbAppId;
    }

    public String getUrlPointRule() {
        return urlPointRule;
    }
}

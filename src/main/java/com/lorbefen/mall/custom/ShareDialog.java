/*
 * Bottom-anchored dialog that shares to WeChat friends, WeChat Moments and Weibo through
 * ShareService, and also offers SMS, a jump to the home screen and a Udesk customer-service chat.
 * Callers open it with share content through showWithShare, which skips the dialog and shares
 * directly when a target app is named. They use showWithoutShare to offer only the navigation
 * entries. Each share button passes the fields stored by the last showWithShare call, together
 * with one result callback that reports the outcome as a toast. Any click handled by onClick ends
 * by dismissing the dialog.
 */
package com.lorbefen.mall.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import cn.udesk.saas.sdk.UDeskSDK;

import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.service.ShareService;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.UIUtil;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private View mShareLayout;
    /**
     * Set by showWithShare and reused by the share and SMS buttons; they stay null if only
     * showWithoutShare has been called.
     */
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private ShareService.ShareResult shareResult;

    public ShareDialog(Activity activity) {
        super(activity, R.style.DialogStyleBottom);
        this.activity = activity;
        // Inflated without a parent because setContentView attaches it in initPop.
        mShareLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        initPop();
        initListener();
    }

    private void initPop() {
        setContentView(mShareLayout);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    private void initListener() {
        mShareLayout.findViewById(R.id.share_friend_circle).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_wechat).setOnClickListener(this);
        // The Weibo entry and the zhanwei view are shown or hidden together, depending only on
        // whether the configured Weibo app id is empty.
        View weibo = mShareLayout.findViewById(R.id.share_sina);
        if (TextUtils.isEmpty(CompanyConfiguration.getInstance().getWbAppId())) {
            weibo.setVisibility(View.GONE);
            mShareLayout.findViewById(R.id.zhanwei).setVisibility(View.GONE);
        } else {
            weibo.setVisibility(View.VISIBLE);
            mShareLayout.findViewById(R.id.zhanwei).setVisibility(View.VISIBLE);
            weibo.setOnClickListener(this);
        }
        mShareLayout.findViewById(R.id.share_message).setOnClickListener(this);
        mShareLayout.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mShareLayout.findViewById(R.id.goto_home).setOnClickListener(this);
        mShareLayout.findViewById(R.id.goto_service).setOnClickListener(this);
        // The root layout also listens for clicks: a tap on it matches no case in onClick, so it
        // only dismisses the dialog.
        mShareLayout.setOnClickListener(this);
        shareResult = new ShareService.ShareResult() {
            @Override
            public void onCancel() {
                // Whatever the share type, a cancel checks whether package com.tencent.mm is
                // installed to choose the message, and reports that the WeChat client is missing
                // when it is absent.
                if (AndroidUtil.checkApkExist(activity, "com.tencent.mm")) {
                    UIUtil.toast(activity, "分享失败");
                } else {
                    UIUtil.toast(activity, "您未安装微信客户端");
                }
            }

            @Override
            public void onError() {
                UIUtil.toast(activity, "分享失败");
            }

            @Override
            public void onComplete() {
                UIUtil.toast(activity, "分享成功");
            }
        };
    }

    /**
     * Hides the share_layout section, then shows the dialog unless it is already visible; any
     * exception thrown by show() is swallowed.
     */
    public void showWithoutShare() {
        mShareLayout.findViewById(R.id.share_layout).setVisibility(View.GONE);
        if (!isShowing()) {
            try {
                show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * app chooses a direct target: "weixin", "pengyouquan" and "weibo" share at once without
     * showing the dialog. Any other value, including null (turned into ""), shows the dialog with
     * all options. The content fields are stored first so later button taps reuse them.
     */
    public void showWithShare(String title, String content, String url, String imageUrl, String app) {
        if (TextUtils.isEmpty(app)) app = "";
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        ShareService.Type type = null;
        if ("weixin".equals(app)) {
            type = ShareService.Type.WEIXIN;
        } else if ("pengyouquan".equals(app)) {
            type = ShareService.Type.WXMOMENT;
        } else if ("weibo".equals(app)) {
            type = ShareService.Type.SINA;
        }
        if (type != null) {
            ShareService.gotoShare(activity, type, content, url, title, imageUrl, shareResult);
            dismiss();
        } else {
            if (!isShowing()) {
                try {
                    show();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_friend_circle:
                ShareService.gotoShare(activity, ShareService.Type.WXMOMENT, content, url, title, imageUrl, shareResult);
                break;
            case R.id.share_wechat:
                ShareService.gotoShare(activity, ShareService.Type.WEIXIN, content, url, title, imageUrl, shareResult);
                break;
            case R.id.share_sina:
                ShareService.gotoShare(activity, ShareService.Type.SINA, content, url, title, imageUrl, shareResult);
                break;
            case R.id.share_message:
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                // Title and URL are joined with no separator, so title "Sale" and url "u" give the
                // body "Saleu".
                intent.putExtra("sms_body", title + url);
                activity.startActivity(intent);
                break;
            case R.id.goto_home:
                Intent homeIntent = new Intent(activity, MainActivity.class);
                homeIntent.putExtra("tag", HomeFragment.TAG);
                activity.startActivity(homeIntent);
                break;
            case R.id.goto_service:
                openUdesk();
                break;
        }
        // Runs for every view id, including the root layout and btn_cancel, which have no case of
        // their own.
        dismiss();
    }

    /**
     * Reads the Udesk subdomain and secret key from resources on each call and sets them and the
     * mode on the SDK singleton. It then opens the chat from the host activity.
     */
    private void openUdesk() {
        // 设置域名
        UDeskSDK.getInstance().setSubDomain(getContext().getResources().getString(R.string.udesk_sub_domain));
        // 设置密钥
        UDeskSDK.getInstance().setSecretKey(getContext().getResources().getString(R.string.udesk_sub_secret_key));
        UDeskSDK.getInstance().setMode(2);
        UDeskSDK.getInstance().open(activity);
    }

}

/*
 * Publishes a link with title, text and image to WeChat chat, WeChat Moments or Sina Weibo and
 * tells the caller how it ended. gotoShare maps Type to a platform name and fills web-page
 * ShareParams. It then attaches a listener whose three callbacks each repost to a main-looper
 * Handler before calling the matching ShareResult method, and only after that calls share. No
 * state is kept between calls; each share builds its own Handler and listener.
 */
package com.lorbefen.mall.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares a web page through ShareSDK; the result comes back on the main thread.
 */
public class ShareService {

    public enum Type {
        WEIXIN, WXMOMENT, SINA
    }

    public interface ShareResult {
        void onCancel();

        void onError();

        void onComplete();
    }

    public static void gotoShare(Activity activity, Type type, String content, String url, String title,
                                 String imageUrl, final ShareResult result) {
        // Anything that is neither WEIXIN nor WXMOMENT lands on Sina Weibo, so SINA and any
        // constant added to Type later both map there.
        String name = type == Type.WEIXIN ? Wechat.NAME : type == Type.WXMOMENT ? WechatMoments.NAME : SinaWeibo.NAME;
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(content);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        // Reposting through this Handler makes ShareResult run on the UI thread, whatever thread
        // the SDK uses for its callbacks.
        final Handler main = new Handler(Looper.getMainLooper());
        Platform platform = ShareSDK.getPlatform(activity, name);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onComplete();
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // The Throwable is dropped; the caller learns only that an error happened, with no
                // detail.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onError();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onCancel();
                    }
                });
            }
        });
        platform.share(params);
    }
}

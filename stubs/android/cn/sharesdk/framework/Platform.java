// Stand-in for ShareSDK's Platform (the real SDK is not served): it reaches no service.
// authorize() and share() call back onComplete at once; the account is built from the platform name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (listener != null) {
            listener.onComplete(this, 1, new HashMap<String, Object>()); // 1 = ACTION_AUTHORIZING
        }
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, 9, new HashMap<String, Object>()); // 9 = ACTION_SHARE
        }
    }

    /** What to share; nothing is sent anywhere, so the values are not kept. */
    public static class ShareParams {
        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setImageUrl(String imageUrl) {
        }
    }
}

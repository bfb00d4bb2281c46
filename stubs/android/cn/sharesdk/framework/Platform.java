// Stand-in for ShareSDK's Platform (the real SDK is not served): authorize() reaches no service;
// it calls back onComplete at once, with an account built from the platform name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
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
}

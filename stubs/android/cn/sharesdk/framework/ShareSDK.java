// Stand-in for ShareSDK (the real SDK is not served): hands out stand-in platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}

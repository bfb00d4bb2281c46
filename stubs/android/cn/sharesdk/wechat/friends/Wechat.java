// Stand-in for ShareSDK's WeChat platform (the real SDK is not served): its name only.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}

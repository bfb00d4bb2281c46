// Stand-in for ShareSDK's Sina Weibo platform (the real SDK is not served): its name only.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}

// Stand-in for ShareSDK's PlatformDb (the real SDK is not served): a made-up account per platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String name;

    PlatformDb(String name) {
        this.name = name;
    }

    public String getUserId() {
        return name + "-user";
    }

    public String getToken() {
        return name + "-token";
    }

    public String getUserName() {
        return name + "用户";
    }
}

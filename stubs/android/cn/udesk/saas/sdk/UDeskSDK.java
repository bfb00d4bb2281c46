// Stand-in for the UDesk customer-service SDK (the real SDK is not served): there is no UDesk
// service to reach, so the settings are ignored and open() starts nothing.
package cn.udesk.saas.sdk;

import android.content.Context;

public class UDeskSDK {
    private static final UDeskSDK INSTANCE = new UDeskSDK();

    private UDeskSDK() {
    }

    public static UDeskSDK getInstance() {
        return INSTANCE;
    }

    public void setSubDomain(String subDomain) {
    }

    public void setSecretKey(String secretKey) {
    }

    public void setMode(int mode) {
    }

    public void open(Context context) {
    }
}

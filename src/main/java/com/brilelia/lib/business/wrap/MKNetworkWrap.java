/*
 * Funnels every business request to MKNetwork and handles the session token. Centers call
 * getInstance, then get or post, and both simply delegate to MKNetwork's singleton.
 * refreshSessionToken sends a GET with no params, and a caller can parse the reply as
 * MKSessionResponse and pass the token to saveSessionToken, which writes it to MKStorage.
 */
package com.brilelia.lib.business.wrap;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;

import java.util.Map;

/**
 * Business-side entry to MKNetwork, plus the session token.
 */
public class MKNetworkWrap {

    private static MKNetworkWrap mInstance;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MKNetworkWrap getInstance() {
        if (mInstance == null) {
            mInstance = new MKNetworkWrap();
        }
        return mInstance;
    }

    public void get(String url, Map<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().get(url, params, listener);
    }

    public void post(String url, Map<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().post(url, params, listener);
    }

    /**
     * Params are null, so no common params or api_sign are added to this request.
     */
    public void refreshSessionToken(MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().get(MKUrl.GET_SESSION_TOKEN, null, listener);
    }

    /**
     * Stored under the fixed key "session_token"; a second call overwrites the first value.
     */
    public void saveSessionToken(String sessionToken) {
        MKStorage.setStringValue("session_token", sessionToken);
    }

    /**
     * Parses the session reply; the token is under data.session_token.
     */
    public static class MKSessionResponse extends MKBaseResponse {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String session_token;

            public String getSession_token() {
                return session_token;
            }
        }
    }
}

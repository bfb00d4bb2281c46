/*
 * Reply to a login or bind call: the access and refresh tokens, plus a bind flag.
 */
package com.brilelia.lib.business.user;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKUserResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Nothing in this file stores the tokens; the caller has to keep them.
         */
        private String access_token;
        private String refresh_token;
        /** 1: already bound */
        private int bind_mark;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public int getBind_mark() {
            return bind_mark;
        }
    }
}

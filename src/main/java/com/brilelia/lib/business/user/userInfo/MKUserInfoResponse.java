/*
 * Reply with the user profile under data.user.
 */
package com.brilelia.lib.business.user.userInfo;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKUserInfoResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private User user;

        public User getUser() {
            return user;
        }
    }

    /**
     * Nested directly in the response, not inside Data, but reached only through Data.getUser.
     */
    public static class User {
        /**
         * A long that reads 0 when absent.
         */
        private long id;
        private String user_name;
        /**
         * Kept as text, as the server sends it.
         */
        private String invitation_code;

        public long getId() {
            return id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getInvitation_code() {
            return invitation_code;
        }
    }
}

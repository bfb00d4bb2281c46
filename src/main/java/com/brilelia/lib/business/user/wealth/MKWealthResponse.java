/*
 * Reply listing the user's wealth accounts, such as balance and points, as MKWealth entries.
 */
package com.brilelia.lib.business.user.wealth;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKWealthResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the key is absent; each entry is one account.
         */
        private MKWealth[] wealth_account_list;

        public MKWealth[] getWealth_account_list() {
            return wealth_account_list;
        }
    }
}

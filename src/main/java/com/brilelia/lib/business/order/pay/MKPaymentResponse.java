/*
 * Reply to a payment request; data holds the amount and the params handed to a pay SDK.
 */
package com.brilelia.lib.business.order.pay;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKPaymentResponse extends MKBaseResponse {

    private MKPayment data;

    public MKPayment getData() {
        return data;
    }

    /**
     * Named MKPayment and nested here; it is reached through getData.
     */
    public static class MKPayment {
        /**
         * A long, so it is 0 when the reply omits it; the unit is not stated here.
         */
        private long pay_amount;
        /**
         * Holds the params for whichever pay channel the request asked for; the other fields stay
         * null.
         */
        private MKParam params;

        public long getPay_amount() {
            return pay_amount;
        }

        public MKParam getParams() {
            return params;
        }

        /** Pay SDK params: param (Alipay), tn (UnionPay), the rest WeChat. */
        public static class MKParam {
            private String param;
            private String tn;
            private String appid;
            private String partnerid;
            private String prepayid;
            private String timestamp;
            /**
             * Gson matches by field name, so this is filled only from a JSON key spelled mPackage.
             */
            private String mPackage;
            private String noncestr;
            private String sign;

            public String getParam() {
                return param;
            }

            public String getTn() {
                return tn;
            }

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getTimestamp() {
                return timestamp;
            }

            /**
             * The getter's name follows the field name mPackage.
             */
            public String getmPackage() {
                return mPackage;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}

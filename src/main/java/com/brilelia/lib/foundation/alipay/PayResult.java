package com.brilelia.lib.foundation.alipay;

/**
 * Alipay result text "resultStatus={9000};memo={..};result={..}"; null text gives a null status.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        String prefix = "resultStatus={";
        int start = rawResult == null ? -1 : rawResult.indexOf(prefix);
        if (start >= 0) {
            start += prefix.length();
            int end = rawResult.indexOf('}', start);
            resultStatus = end >= 0 ? rawResult.substring(start, end) : null;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

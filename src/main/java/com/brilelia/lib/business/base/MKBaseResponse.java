package com.brilelia.lib.business.base;

/**
 * Reply envelope {code, msg, data}; used on its own for replies without data.
 */
public class MKBaseResponse extends MKBaseObject {

    /**
     * This is compared against MKResponseCode.SUCCESS. It is null when the reply has no code.
     */
    private String code;

    public String getCode() {
        return code;
    }
}

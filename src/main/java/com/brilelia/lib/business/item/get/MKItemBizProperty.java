/*
 * A code/value pair from an item reply, with getters only and no setters.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * Serializable, so it can travel whole inside a serialized item.
 */
public class MKItemBizProperty implements Serializable {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}

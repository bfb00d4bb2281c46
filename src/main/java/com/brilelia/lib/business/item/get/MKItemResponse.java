/*
 * Reply for a single item; data holds an MKItemData parsed by field name.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKItemResponse extends MKBaseResponse {

    private MKItemData data;

    public MKItemData getData() {
        return data;
    }
}

/*
 * Wraps one MKItem together with a store-support flag that is stored as a string but exposed as a
 * boolean.
 */
package com.brilelia.lib.business.item.get;

import android.text.TextUtils;

import java.io.Serializable;

public class MKItemData implements Serializable{

    private MKItem item;

    private String support_store;



    /**
     * Returns true only for exactly "1"; null, empty, "0" or any other text all read as false.
     */
    public boolean isSupport_store() {
        if(!TextUtils.isEmpty(support_store) && MKItem.SUPPORT_STORE.equals(support_store)){
            return true;
        }
        return false;
    }

    /**
     * Stores "1" or "0", so a round trip through the boolean loses any other stored value.
     */
    public void setSupport_store(boolean support_store) {
        this.support_store = support_store?MKItem.SUPPORT_STORE:"0";
    }

    public MKItem getItem() {
        return item;
    }

    public void setItem(MKItem item) {
        this.item = item;
    }
}

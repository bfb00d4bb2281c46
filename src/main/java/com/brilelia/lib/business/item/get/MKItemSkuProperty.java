/*
 * One SKU option, such as a name and value pair, plus client-side selection state.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemSkuProperty implements Serializable {

    /**
     * name and value come from the reply and have no setters here.
     */
    private String name;
    private String value;
    /** client state: chosen in the SKU picker */
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this local object; nothing here sends the choice to the server.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

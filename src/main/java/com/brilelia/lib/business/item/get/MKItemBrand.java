package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * Item brand, read-only; logo_url is the brand's image address.
 */
public class MKItemBrand implements Serializable {

    private String id;
    private String name;
    private String logo_url;

    /**
     * The id is kept as a String, as the reply gives it.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_url() {
        return logo_url;
    }
}

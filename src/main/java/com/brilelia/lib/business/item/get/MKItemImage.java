/*
 * A single item image; only its URL is parsed.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemImage implements Serializable {

    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}

/*
 * A store from the seller list reply, plus a source-only annotation that marks delivery-type ints.
 */
package com.brilelia.lib.business.shop;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MKStore implements Serializable {

    /** Order delivery id: 1 express, 2 self pickup, 3 store delivery. */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface StoreDeliveryType {
    }

    /**
     * All store fields are Strings with getters only, so they are filled when a reply is parsed.
     */
    private String store_uid;
    private String store_name;
    private String store_image;
    private String address;
    private String phone;
    /**
     * service_time and service_desc are shown as given, without any parsing here.
     */
    private String service_time;
    private String service_desc;

    public String getStore_uid() {
        return store_uid;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_image() {
        return store_image;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getService_time() {
        return service_time;
    }

    public String getService_desc() {
        return service_desc;
    }
}

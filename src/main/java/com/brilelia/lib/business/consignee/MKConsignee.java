/*
 * A delivery address that moves in both directions: parsed from list replies and sent, serialized
 * as JSON, when an address is added or updated.
 */
package com.brilelia.lib.business.consignee;

import java.io.Serializable;

/**
 * A delivery address (consignee = the person's name).
 */
public class MKConsignee implements Serializable {

    /**
     * Server-side id of the address; an add reply returns it, and deleteConsignee and
     * setDefaultConsignee take it.
     */
    private String consignee_uid;
    private String consignee;
    private String mobile;
    private String province;
    /**
     * The *_code fields have getters but no setters here, so they are set only when a reply is
     * parsed into this object.
     */
    private String province_code;
    private String city;
    private String city_code;
    private String area;
    private String area_code;
    /**
     * town has a setter but no getter, while town_code has only a getter.
     */
    private String town;
    private String town_code;
    private String address;
    /**
     * Coordinates are primitives, so they read 0.0 when a reply omits them and are never null.
     */
    private double latitude;
    private double longitude;
    /**
     * Defaults to false when absent; no setter exists here, and the server changes it through
     * setDefaultConsignee.
     */
    private boolean is_default;
    /**
     * Pickup fields are read-only here and stay null unless a reply fills them.
     */
    private String pickup_time;
    private String pickup_code;

    public String getConsignee_uid() {
        return consignee_uid;
    }

    public void setConsignee_uid(String consignee_uid) {
        this.consignee_uid = consignee_uid;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getTown_code() {
        return town_code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Named getIs_default, not isIs_default, to follow the field name.
     */
    public boolean getIs_default() {
        return is_default;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public String getPickup_code() {
        return pickup_code;
    }
}

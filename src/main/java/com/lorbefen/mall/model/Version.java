/*
 * Holds the version response as plain string fields, with getters only.
 */
package com.lorbefen.mall.model;

/**
 * The version JSON: flags are "1" for yes.
 */
public class Version {
    private String version;
    /**
     * desc starts as empty, so getDesc returns "" rather than null when it is never set.
     */
    private String desc = "";
    private String app_url;
    private String is_update;
    private String is_force_update;

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getIs_update() {
        return is_update;
    }

    public String getIs_force_update() {
        return is_force_update;
    }
}

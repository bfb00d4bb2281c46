package com.brilelia.lib.business.base;

/**
 * Reply codes; each request center shown tests its reply's code against SUCCESS.
 */
public class MKResponseCode {
    /**
     * equals is called on this constant, so a reply with no code (null) counts as a failure.
     */
    public static final String SUCCESS = "10000";
}

package com.brilelia.lib.foundation.network.volley;

/**
 * The maker's error type; wraps Volley's error as its cause.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}

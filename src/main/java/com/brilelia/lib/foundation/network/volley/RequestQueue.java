package com.brilelia.lib.foundation.network.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

/**
 * The maker's request queue type; hands on to Volley's.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}

/*
 * Callbacks for one request's outcome: a success reply, a reply with another code, or a transport
 * error.
 */
package com.brilelia.lib.business.base;

public interface MKBusinessListener {
    void onSuccess(MKBaseObject mkBaseObject);

    void onFail(MKBaseObject mkBaseObject);

    void onError();
}

/*
 * Reply envelope only: code and msg.
 */
package com.brilelia.lib.business.user.authInfo;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKAuthInfoResponse extends MKBaseResponse {
}

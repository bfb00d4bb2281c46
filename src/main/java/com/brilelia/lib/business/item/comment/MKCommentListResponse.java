/*
 * Reply envelope for comments; it declares no data, so only code and msg are parsed.
 */
package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKCommentListResponse extends MKBaseResponse {
}

/*
 * Serializable marker type with no fields, so parsing fills nothing in it.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemProperty implements Serializable {
}

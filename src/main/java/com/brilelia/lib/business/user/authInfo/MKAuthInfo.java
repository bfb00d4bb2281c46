/*
 * Empty model with no fields.
 */
package com.brilelia.lib.business.user.authInfo;

public class MKAuthInfo {
}

/*
 * Declares the app's custom message permission name as a constant.
 */
package com.lorbefen.mall;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.hulilaile.mall.permission.JPUSH_MESSAGE";
  }
}

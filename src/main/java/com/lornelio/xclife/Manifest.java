/*
 * Declares the app-specific MIPUSH_RECEIVE permission name as a string constant.
 */
package com.lornelio.xclife;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.lornelio.xclife.permission.MIPUSH_RECEIVE";
  }
}

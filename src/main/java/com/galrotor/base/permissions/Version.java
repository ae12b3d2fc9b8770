/*
 * Holds the library's version string as a constant.
 */
package com.galrotor.base.permissions;

public final class Version {
  public static final String VERSION = "1.0.1";

}

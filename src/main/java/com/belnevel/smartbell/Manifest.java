/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.belnevel.smartbell;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belnevel.smartbell.permission.C2D_MESSAGE";
  }
}

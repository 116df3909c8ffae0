/*
 * Holds the package-scoped permission name string for C2D messaging.
 */
package com.zalrarex.imessengeros10pro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalrarex.imessengeros10pro.permission.C2D_MESSAGE";
  }
}

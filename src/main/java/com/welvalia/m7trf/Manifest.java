package com.welvalia.m7trf;

/**
 * Holds the permission names declared under this app's package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive remote notifications
     */
    public static final String C2D_MESSAGE = "com.welvalia.m7trf.permission.C2D_MESSAGE";
  }
}

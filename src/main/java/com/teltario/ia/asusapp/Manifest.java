/*
 * String constants for two permission names, grouped under a nested permission class.
 */
package com.teltario.ia.asusapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
  }
}

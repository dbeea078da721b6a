/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.velnotra.saltlakecomiccon;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.growtix.wizardingdayz.permission.C2D_MESSAGE";
  }
}

/*
 * Holds the app-specific permission name as a string constant for code references.
 */
package com.drademex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.drademex.permission.JPUSH_MESSAGE";
  }
}

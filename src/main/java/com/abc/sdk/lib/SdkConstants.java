/*
 * Holds fixed build values for this library: a release build with debug off, version code 2, named
 * 2.0.
 */
package com.abc.sdk.lib;

public final class SdkConstants { 
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.abc.sdk.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
}

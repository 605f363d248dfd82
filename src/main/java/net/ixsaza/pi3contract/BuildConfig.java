package net.ixsaza.pi3contract;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "net.ixsaza.pi3contract";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "flavorRegular";
  public final static int VERSION_CODE = 1;
  public final static String VERSION_NAME = "";
}

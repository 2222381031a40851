package com.lornetix.saturn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lornetix.saturn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionArmv7";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.1";
  // Fields from product flavor: productionArmv7
  public static final String FLAVOR_abi = "armv7";
  public static final String FLAVOR_environment = "production";
}

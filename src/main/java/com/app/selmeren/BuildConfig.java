package com.app.selmeren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false; public static final String APPLICATION_ID = "com.app.selmeren"; public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 139;
  public static final String VERSION_NAME = "2.0.4";
  public static final Boolean PRODUCTION_MODE = true;
  public static final String ENCRYPTION_KEY = "live";
  public static final String URL = "https://server.app.example:8443/snais";
}

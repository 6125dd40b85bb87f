package com.cymeza.worldgpslocation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cymeza.worldgpslocation";
  public static final String BUILD_TYPE = "release";
  public static final String ADMOB_INTERS_ID = "ca-app-pub-0000000000000000/0000000000";
  public static final String VERSION_NAME = "1.0.3";
  public static final int VERSION_CODE = 4;
}

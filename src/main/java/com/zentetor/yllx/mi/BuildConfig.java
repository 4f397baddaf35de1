package com.zentetor.yllx.mi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zentetor.yllx.mi";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 21647;
  public static final String VERSION_NAME = "2.16.47";
}

package com.calvatec.xkanjkan;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.calvatec.xkanjkan";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String FLAVOR = "arm";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.3.1";
}

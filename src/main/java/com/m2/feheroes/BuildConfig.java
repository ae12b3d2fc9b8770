package com.m2.feheroes;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pnyzj.game37";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c37";
  public static final int VERSION_CODE = 4222;
  public static final String VERSION_NAME = "4.5.1";
}

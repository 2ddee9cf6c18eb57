package com.dordetra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordetra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qg0005_001";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
}

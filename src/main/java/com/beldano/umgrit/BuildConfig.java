package com.beldano.umgrit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beldano.yqt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yqt";
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "1.5.140";
}

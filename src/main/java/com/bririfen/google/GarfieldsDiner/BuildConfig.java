package com.bririfen.google.GarfieldsDiner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bririfen.google.GarfieldsDiner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.7";
}

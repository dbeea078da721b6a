package com.velnotra.saltlakecomiccon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.growtix.wizardingdayz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "variant_slcc";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

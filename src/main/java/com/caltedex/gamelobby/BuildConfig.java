package com.caltedex.gamelobby;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final boolean AUTO_UPDATES = true;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.caltedex.gamelobby";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caltedex";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "6.4";
}

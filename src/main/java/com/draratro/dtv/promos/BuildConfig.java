package com.draratro.dtv.promos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.draratro.dtv.promos";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 540;
  public static final String VERSION_NAME = "4.5.2";

  public static final String APP_ID = "YOUR_APP_ID";
}

package com.jalvolia.zhengju.cloud;

/** 这个类是自动生成的。 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvolia.zhengju.cloud";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "6.0.0";
}

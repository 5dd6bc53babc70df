package xyz.calvevia.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "xyz.calvevia.androxx";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13930;
  public static final String VERSION_NAME = "v1.5-3668";
}

package app.taltavan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.b1k0";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "biko";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "1.5.30";
  // Field from default config.
  public static final String DEFAULT_APP_NAME = "biko";
}

package org.lanvalio.chaaps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.lanvalio.telehealth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "patient";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "3.9.3";
}

package com.soldatec.android.drm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.soldatec.android.drm";
  public static final String BUILD_TYPE = "release";

  public static final boolean GET_BOX_ID_FROM_SERVER = false;

  public static final boolean NO_EXTRA_MARGIN_FOR_OVERSCAN = true;
  public static final boolean REMOTE_CONTROL_MODE = false;
  public static final String FLAVOR = "mobile_eitv";

  public static final int INTERVAL_A = 0;
  public static final String MIN_SDK_VERSION = "Kitkat";
}

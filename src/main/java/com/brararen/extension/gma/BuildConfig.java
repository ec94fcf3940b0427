package com.brararen.extension.gma;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.brararen.extension.gma";
  public static final String BUILD_TYPE = "release";
  public static final String GMA_APPLICATION_ID = "ca-app-pub-0000000000000000~0000000000";
  public static final String GMA_BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
  public static final String GMA_INTERSTITIAL_MINIGAME_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
  public static final String GMA_INTERSTITIAL_PORTRAIT_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
  public static final String GMA_REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
}

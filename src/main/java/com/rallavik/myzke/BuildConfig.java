package com.rallavik.myzke;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

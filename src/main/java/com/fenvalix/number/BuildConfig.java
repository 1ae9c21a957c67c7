package com.fenvalix.number;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

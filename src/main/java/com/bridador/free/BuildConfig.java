package com.bridador.free;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

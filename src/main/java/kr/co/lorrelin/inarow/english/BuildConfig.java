package kr.co.lorrelin.inarow.english;

import com.zalbetro.jminfolib.JMInfoMarket;

import kr.co.lorrelin.inarow.english.data.Config;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalbetro.linkrank";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liteGoogle";
  public static final int VERSION_CODE = 10300010;
  public static final String VERSION_NAME = "3.2.2";
  public static final Config.Version ConfigVersion = Config.Version.LITE;
  public static final JMInfoMarket.E_Market ConfigMarket = JMInfoMarket.E_Market.Google;
}

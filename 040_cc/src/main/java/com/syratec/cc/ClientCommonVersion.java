package com.syratec.cc;

public class ClientCommonVersion {

  /**   Build version
   */
  private static String BUILD_CLIENT_COMMON = "13.0.20";//DO NOT TOUCH THIS SECTION!

  /**
   * Returns the client common build string, currently "13.0.20".
   */
  public static String getVersion(){
    return BUILD_CLIENT_COMMON;
  }
}

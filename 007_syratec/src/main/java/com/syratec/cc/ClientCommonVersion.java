/*
 * Holds the client common build version string and returns it through one static getter.
 */
package com.syratec.cc;

public class ClientCommonVersion {
  
  private static String BUILD_CLIENT_COMMON = "1.4111.0";
  
  public static String getVersion() {
    return BUILD_CLIENT_COMMON;
  }
}

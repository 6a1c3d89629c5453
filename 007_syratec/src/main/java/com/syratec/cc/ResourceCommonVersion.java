/*
 * Holds the resource common build version string and returns it through one static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion {
  
  private static String BUILD_RESOURCE_COMMON = "1.4111.0";
  
  public static String getVersion() {
    return BUILD_RESOURCE_COMMON;
  }
}

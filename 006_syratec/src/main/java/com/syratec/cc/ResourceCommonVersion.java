package com.syratec.cc;

/**
 * Container for resource Common version
 * setup from build parameters for the official build.
 */
public class ResourceCommonVersion {
  // {{ ~ Constants definition ============================================================
  // official version of resource-common
  private static String BUILD_RESOURCE_COMMON = "13.0.0";

  // }} Constants definition

  /**
   * Returns official version of resource-common
   * @return String with the version
   */
  public static String getVersion(){
    // The version is a literal set at build time; nothing in this class changes it at runtime.
    return BUILD_RESOURCE_COMMON;
  }
}

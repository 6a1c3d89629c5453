package com.syratec.cc;

/**
 * Container version for resource common library.
 */
public class ResourceCommonVersion {

  /**
   * Common version id (resource).
   */
  private static String BUILD_RESOURCE_COMMON = "1.4122.0";

  /**
   * Returns internal version for common resource library.
   *
   * @return version string
   */
  public static String getVersion() {
    // Holds the same version number as the client library and the product version in this package.
    return BUILD_RESOURCE_COMMON;
  }

}

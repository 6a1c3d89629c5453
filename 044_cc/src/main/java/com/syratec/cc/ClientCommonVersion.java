package com.syratec.cc;

/**
 * Container version for common client library.
 */
public class ClientCommonVersion {

  /**
   * Common version id (client).
   */
  private static String BUILD_CLIENT_COMMON = "1.4122.0";

  /**
   * Returns internal version for common client library.
   *
   * @return version string
   */
  public static String getVersion() {
    // Holds the same version number as the resource library and the product version in this
    // package.
    return BUILD_CLIENT_COMMON;
  }

}

package com.syratec.cc;

/**
 * The Class ResourceCommonVersion - holds the build version of the resource common part.
 */
public class ResourceCommonVersion {

  /**
   * Not final, so getVersion reports the field's current value at call time.
   */
  private static String BUILD_RESOURCE_COMMON = "130.271.0";

  public static String getVersion() {
    return BUILD_RESOURCE_COMMON;
  }

}

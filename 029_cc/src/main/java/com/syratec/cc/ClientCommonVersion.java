package com.syratec.cc;

/**
 * The Class ClientCommonVersion - holds the build version of the client common part.
 */
public class ClientCommonVersion {

  /**
   * Not final, so this returns whatever value the field holds when called.
   */
  private static String BUILD_CLIENT_COMMON = "130.271.0";

  public static String getVersion() {
    return BUILD_CLIENT_COMMON;
  }

}

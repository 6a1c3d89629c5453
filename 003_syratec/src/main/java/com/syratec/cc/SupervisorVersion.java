/*
 * Holds the supervisor build version string and returns it through a static getter.
 */
package com.syratec.cc;

public class SupervisorVersion {
  private static String BUILD_DOMAIN_SUPERVISOR = "130.234.0"+""+"";
  public static String getVersion() {
    return BUILD_DOMAIN_SUPERVISOR;
  }
}

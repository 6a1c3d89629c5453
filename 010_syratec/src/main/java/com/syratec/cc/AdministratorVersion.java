/*
 * Supplies the domain administrator build version through a static getter.
 */
package com.syratec.cc;

public class AdministratorVersion {
  
  private static String BUILD_DOMAIN_ADMIN = "130.301.0";
  
  public static String getVersion() {
    return BUILD_DOMAIN_ADMIN;
  }
}

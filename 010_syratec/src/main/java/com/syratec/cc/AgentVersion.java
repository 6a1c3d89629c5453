/*
 * Supplies the agent build version through a static getter.
 */
package com.syratec.cc;

public class AgentVersion {
  
  private static String BUILD_DOMAIN_AGENT = "130.301.0";
  
  public static String getVersion() {
    return BUILD_DOMAIN_AGENT;
  }
}

/*
 * Holds fixed build metadata and display strings as static constants, and builds role titles from
 * them when the class is initialized. The derived titles join the product title or short title
 * with a role name, and the full form adds the version ID; getMajorVersion cuts a dotted version
 * down to its first two parts.
 */
package com.syratec.cc;

public class Version {

    /** Declare version ID */
  public static final String VERSION_ID = getVersion("130.329.0");
  /** Declare build ID */
  public static final String BUILD_ID = "29102022-dh01_nn-130.329.0";
  public static final String BUILD_EDITION="Service Edition";
  public static final String BUILD_SA_EDITION="Enterprise Edition";
  public static final String BUILD_VENDOR="ExampleVendor";
  public static final String BUILD_COPYRIGHT="Copyright (c) 2001-2022 ExampleVendor. All Rights Reserved.";
  /** Date of last build */
  public static final String BUILD_DSTAMP = "20221029";
  /** Time of last build */
  public static final String BUILD_TSTAMP = "1531";
  /** Human-readable date of last build */
  public static final String BUILD_TODAY = "October 29 2022";
  /** Path of the login logo image */
  public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
  public static final String BUILD_WS = "130.329.0";
  public static final String BUILD_SOFTPHONE = "8.0.10";
  /**
   * Copies the value of BUILD_SOFTPHONE, so changing that constant also changes the installer
   * version.
   */
  public static final String BUILD_SOFTPHONE_INSTALLER = BUILD_SOFTPHONE;
  public static final String BUILD_WEB_AGENT = "130.329.0";
  public static final String BUILD_LAUNCHER = BUILD_WEB_AGENT;
  /** The application title for display */
  public static final String TITLE="Virtual Contact Center";
  public static final String SHORT_TITLE = "VCC";
  public static final String AGENT = "Agent";
  public static final String DOMAIN_ADMINISTRATOR = "Administrator";
  public static final String DOMAIN_SUPERVISOR = "Supervisor";
  public static final String CLIENT_COMMON = "Client Common";
  public static final String AGENT_COMMON = "Agent Common";
  /** The application title for display */
  public static final String AGENT_TITLE=applicationShortTitle(AGENT);
  /**
   * Gives "Virtual Contact Center - Supervisor v130.329.0"; the short form on the next line gives
   * "VCC Supervisor".
   */
  public static final String DOMAIN_SUPERVISOR_TITLE=applicationTitle(DOMAIN_SUPERVISOR);
  public static final String SHORT_DOMAIN_SUPERVISOR_TITLE=applicationShortTitle(DOMAIN_SUPERVISOR);

  public static String title(String appName, String version) {
    // Joins the name and version with " v", e.g. ("Agent", "1.2") gives "Agent v1.2".
    return appName + " v" + version;
  }

  /**
   * Scans until the second dot has been counted, leaving pos just past that dot, so pos-1 is the
   * dot's index; for "130.329.0" the second dot is at index 7, pos ends at 8 and substring(0, 7)
   * returns "130.329".
   */
  public static String getMajorVersion(String version) {
    int counter = 0;
    int pos = 0;
    while (pos < version.length() && counter < 2) {
      counter += (version.charAt(pos++) == '.' ? 1 : 0);
    }
    return version.substring(0, pos-1);  //TODO - try to do avoid -1
  }

  private static String applicationTitle(String role) {
    return TITLE+" - "+role+" v"+VERSION_ID;
  }

  private static String applicationShortTitle(String role) {
    return SHORT_TITLE+" "+role;
  }

  public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
  public static final String SOFTWARE_AGENT = "agent";
  public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
  public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";
  public static final String BUILD_SOFTPHONE_PJSIP_WIN  = "130.329.0";
  public static final String BUILD_SOFTPHONE_PJSIP_MACOS  = "130.329.0";
  public static final String BUILD_SOFTPHONE_PJSIP_LINUX  = "130.329.0";
  public static final String BUILD_SOFTPHONE_PJSIP_LIB  = "130.329.0";
  public static final String BUILD_FIVE9_SCC = "130.329.0";

  /**
   * Returns its argument unchanged; because the result is a method call, other classes read
   * VERSION_ID at run time instead of inlining the literal.
   */
  private static String getVersion(String version) {
      return version;
  }
}

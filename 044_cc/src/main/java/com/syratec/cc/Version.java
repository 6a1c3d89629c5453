/*
 * Holds fixed build identifiers, edition labels and application names as constants, and builds
 * title strings from them while the class initializes. Small static helpers format titles and cut
 * a full version string down to its major part.
 */
package com.syratec.cc;

/**
 * Container for current product version.
 */
public class Version {

  /**
   * Because the value comes from a method call, this is not a compile-time constant and is
   * assigned in declaration order, so it must stay above the titles that read it.
   */
  public static final String VERSION_ID = Version.getVersion("1.4122.0");
  public static final String BUILD_ID = "21092022-dh01_nn-1.4122.0";
  public static final String BUILD_EDITION = "Service Edition";
  public static final String BUILD_SA_EDITION = "Enterprise Edition";
  public static final String BUILD_VENDOR = "Five9";
  public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
  public static final String BUILD_DSTAMP = "20220921";
  public static final String BUILD_TSTAMP = "0323";
  public static final String BUILD_TODAY = "September 21 2022";
  public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
  public static final String BUILD_WS = "1.4122.0";
  public static final String BUILD_SOFTPHONE = "8.0.20";
  public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
  public static final String BUILD_WEB_AGENT = "1.4122.0";
  public static final String BUILD_LAUNCHER = "1.4122.0";

  public static final String TITLE = "Virtual Contact Center";

  public static final String SHORT_TITLE = "VCC";

  public static final String AGENT = "Agent";

  public static final String DOMAIN_ADMINISTRATOR = "Administrator";

  public static final String DOMAIN_SUPERVISOR = "Supervisor";

  public static final String CLIENT_COMMON = "Client Common";

  public static final String AGENT_COMMON = "Agent Common";

  /**
   * Gives "VCC Agent".
   */
  public static final String AGENT_TITLE = applicationShortTitle(Version.AGENT);

  /**
   * Gives "Virtual Contact Center - Supervisor v1.4122.0", reading VERSION_ID that was assigned
   * earlier.
   */
  public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
  public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

  public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";

  public static final String SOFTWARE_AGENT = "agent";

  public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";

  public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

  /**
   * Softphone pjsip library version for windows.
   */
  public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4122.0";

  /**
   * Softphone pjsip library version for macintosh.
   */
  public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4122.0";

  /**
   * Softphone pjsip library version for linux.
   */
  public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4122.0";

  /**
   * Softphone pjsip java library version.
   */
  public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4122.0";

  public static final String BUILD_FIVE9_SCC = "1.4122.0";

  /**
   * For example, title("Agent", "1.4122.0") gives "Agent v1.4122.0".
   */
  public static String title(String name, String version) {
    return name + " v" + version;
  }

  /**
   * Returns the part of the version before its second dot.
   */
  public static String getMajorVersion(String fullVersion) {
    // Number of dots to pass before cutting.
    final int dotPos = 2;
    int pos = 0, cnt = 0;
    // The loop has no body: the update step both advances pos and counts a dot, and stops just
    // past the second dot.
    for (; pos < fullVersion.length() && cnt < dotPos; cnt += (fullVersion.charAt(pos++) == '.') ? 1 : 0) {
    }
    // For "1.4122.0", pos ends at 7, so substring(0, 6) drops that second dot and returns
    // "1.4122".
    return fullVersion.substring(0, pos - 1);
  }

  private static String applicationTitle(String applicationName) {
    return "Virtual Contact Center - " + applicationName + " v" + VERSION_ID;
  }

  private static String applicationShortTitle(String applicationName) {
    return "VCC " + applicationName;
  }

  /**
   * Returns its argument unchanged.
   */
  private static String getVersion(String version) {
    return version;
  }
}

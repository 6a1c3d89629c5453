package com.syratec.cc;

/**
 * The Class Version.
 */
public class Version {

  /** The Constant VERSION_ID. */
  public static final String VERSION_ID = getVersion("130.271.0");

  /** The Constant BUILD_ID. */
  public static final String BUILD_ID = "21062022-dh01_nn-130.271.0";

  /** The Constant BUILD_EDITION. */
  public static final String BUILD_EDITION = "Service Edition";

  /** The Constant BUILD_SA_EDITION. */
  public static final String BUILD_SA_EDITION = "Enterprise Edition";

  /** The Constant BUILD_VENDOR. */
  public static final String BUILD_VENDOR = "Examplecorp";

  /** The Constant BUILD_COPYRIGHT. */
  public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Examplecorp Inc. All Rights Reserved.";

  /** The Constant BUILD_DSTAMP. */
  public static final String BUILD_DSTAMP = "20220621";

  /** The Constant BUILD_TSTAMP. */
  public static final String BUILD_TSTAMP = "1552";

  /** The Constant BUILD_TODAY. */
  public static final String BUILD_TODAY = "June 21 2022";

  /** The Constant BUILD_LOGIN_IMAGE. */
  public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

  /** The Constant BUILD_WS. */
  public static final String BUILD_WS = "130.271.0";
  public static final String BUILD_SOFTPHONE = "8.0.10";
  public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
  public static final String BUILD_WEB_AGENT = "130.271.0";
  public static final String BUILD_LAUNCHER = "130.271.0";

  /** The Constant TITLE. */
  public static final String TITLE = "Virtual Contact Center";

  /** The Constant SHORT_TITLE. */
  public static final String SHORT_TITLE = "VCC";

  /** The Constant AGENT. */
  public static final String AGENT = "Agent";

  /** The Constant DOMAIN_ADMINISTRATOR. */
  public static final String DOMAIN_ADMINISTRATOR = "Administrator";

  /** The Constant DOMAIN_SUPERVISOR. */
  public static final String DOMAIN_SUPERVISOR = "Supervisor";

  /** The Constant CLIENT_COMMON. */
  public static final String CLIENT_COMMON = "Client Common";

  public static final String AGENT_COMMON = "Agent Common";

  /** The Constant AGENT_TITLE. */
  public static final String AGENT_TITLE = applicationShortTitle(AGENT);

  /** The Constant DOMAIN_SUPERVISOR_TITLE. */
  public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);

  /** The Constant SHORT_DOMAIN_SUPERVISOR_TITLE. */
  public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

  /** The Constant SOFTWARE_DOMAIN_ADMINISTRATOR. */
  public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";

  /** The Constant SOFTWARE_AGENT. */
  public static final String SOFTWARE_AGENT = "agent";

  /** The Constant SOFTWARE_AGENT_WEB_BRIDGE. */
  public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";

  /** The Constant SOFTWARE_DOMAIN_SUPERVISOR. */
  public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";


  public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.271.0";
  public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.271.0";
  public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.271.0";
  public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.271.0";
  public static final String BUILD_FIVE9_SCC = "130.271.0";

  /**
   * Title.
   *
   * @param name the name
   * @param version the version
   * @return the string
   */
  public static String title(String name, String version) {
    // For example, title("Agent", "1.2") gives "Agent v1.2".
    return name + " v" + version;
  }

  /**
   * Gets the major version, i.e. the part before the second dot.
   *
   * @param version the version
   * @return the major version
   */
  public static String getMajorVersion(String version) {
    int indexOfSecondDot = 0;
    int dots = 0;
    // The update still runs after the second dot is found, so the index ends one past that dot. A
    // null version throws a NullPointerException here.
    for (; indexOfSecondDot < version.length() &&
        dots < 2; indexOfSecondDot++) {
      if (version.charAt(indexOfSecondDot) == '.')
        dots++;
    }
    // fewer than two dots: the whole string is the major version
    if (dots < 2)
      return version;
    // Subtracting one drops the second dot itself. For example, "130.271.0" gives "130.271", and
    // "1.2." gives "1.2".
    return version.substring(0, indexOfSecondDot - 1);
  }

  /**
   * Application title.
   *
   * @param application the application
   * @return the string
   */
  private static String applicationTitle(String application) {
    return TITLE + " - " + application + " v" + VERSION_ID;
  }

  /**
   * Application short title.
   *
   * @param application the application
   * @return the string
   */
  private static String applicationShortTitle(String application) {
    // Uses only compile-time constants, so it is independent of field order. For example, it gives
    // "VCC Agent".
    return SHORT_TITLE + " " + application;
  }


  /**
   * An identity pass-through. Its call keeps VERSION_ID from being inlined as a constant into
   * other classes at compile time, so changing it only requires recompiling this class.
   */
  private static String getVersion(String version) {
    return version;
  }
}

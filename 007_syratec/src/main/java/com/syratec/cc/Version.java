/*
 * Holds the application's build identity and display strings as static constants, plus small
 * helpers that format titles and cut a full version down to its first two dot-separated parts.
 * Most values are literal strings. VERSION_ID and the three title constants are computed while the
 * class initializes, in declaration order, so VERSION_ID must already be set when
 * DOMAIN_SUPERVISOR_TITLE calls applicationTitle. Nothing here changes after initialization.
 */
package com.syratec.cc;

public class Version {
  
  public static final String    BUILD_ID                                          = "09092022-dh01_nn-1.4111.0";
  /**
   * Set through a method call, so it is not a compile-time constant: other classes read it from
   * this class at run time, and it gets its value in textual order with the other static fields.
   */
  public static final String    VERSION_ID                                        = getVersion( "1.4111.0" );
  public static final String    BUILD_EDITION                                     = "Service Edition";
  public static final String    BUILD_SA_EDITION                                  = "Enterprise Edition";
  public static final String    BUILD_VENDOR                                      = "Five9";
  public static final String    BUILD_COPYRIGHT                                   = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
  public static final String    BUILD_DSTAMP                                      = "20220909";
  public static final String    BUILD_TSTAMP                                      = "1652";
  public static final String    BUILD_TODAY                                       = "September 9 2022";
  public static final String    BUILD_LOGIN_IMAGE                                 = "resources/images/loginlogo.png";
  
  public static final String    BUILD_WS                                          = "1.4111.0";
  public static final String    BUILD_SOFTPHONE                                   = "8.0.20";
  public static final String    BUILD_SOFTPHONE_INSTALLER                         = "8.0.20";
  public static final String    BUILD_WEB_AGENT                                   = "1.4111.0";
  public static final String    BUILD_LAUNCHER                                    = "1.4111.0";
  
  /**
   * TITLE and SHORT_TITLE are the prefixes that applicationTitle and applicationShortTitle build
   * the title constants from.
   */
  public static final String    TITLE                                             = "Virtual Contact Center";
  public static final String    SHORT_TITLE                                       = "VCC";
  
  public static final String    AGENT                                             = "Agent";
  public static final String    DOMAIN_ADMINISTRATOR                              = "Administrator";
  public static final String    DOMAIN_SUPERVISOR                                 = "Supervisor";
  public static final String    CLIENT_COMMON                                     = "Client Common";
  public static final String    AGENT_COMMON                                      = "Agent Common";
  
  /**
   * With the values above, AGENT_TITLE is "VCC Agent", DOMAIN_SUPERVISOR_TITLE is "Virtual Contact
   * Center - Supervisor v1.4111.0" and SHORT_DOMAIN_SUPERVISOR_TITLE is "VCC Supervisor".
   */
  public static final String    AGENT_TITLE                                       = applicationShortTitle( AGENT );
  public static final String    DOMAIN_SUPERVISOR_TITLE                           = applicationTitle( DOMAIN_SUPERVISOR );
  public static final String    SHORT_DOMAIN_SUPERVISOR_TITLE                     = applicationShortTitle( DOMAIN_SUPERVISOR );
  
  /**
   * Lower camel case identifiers for the kinds of software, kept apart from the display names
   * above.
   */
  public static final String    SOFTWARE_DOMAIN_ADMINISTRATOR                     = "domainAdmin";
  public static final String    SOFTWARE_AGENT                                    = "agent";
  public static final String    SOFTWARE_AGENT_WEB_BRIDGE                         = "webserviceAgentBridge";
  public static final String    SOFTWARE_DOMAIN_SUPERVISOR                        = "domainSupervisor";
  
  public static final String    BUILD_SOFTPHONE_PJSIP_WIN                         = "1.4111.0";
  public static final String    BUILD_SOFTPHONE_PJSIP_MACOS                       = "1.4111.0";
  public static final String    BUILD_SOFTPHONE_PJSIP_LINUX                       = "1.4111.0";
  public static final String    BUILD_SOFTPHONE_PJSIP_LIB                         = "1.4111.0";
  public static final String    BUILD_FIVE9_SCC                                   = "1.4111.0";
  
  /**
   * Joins a name and a version with " v"; for example, title("Agent", "1.4111.0") gives "Agent
   * v1.4111.0".
   */
  public static String title( String titleName, final String version ) {
    return titleName + " v" + version;
  }
  
  /**
   * Walks the string counting dots until it has stepped past the second one, then cuts just before
   * that dot. For "1.4111.0" the second dot is at index 6, the position stops at 7, and
   * substring(0, 6) returns "1.4111".
   */
  public static String getMajorVersion( final String fullVersion ) {
    int pointsCount = 0;
    int secondPointPosition = 0;
    while ( secondPointPosition < fullVersion.length() && pointsCount < 2 ) {
      pointsCount += (fullVersion.charAt( secondPointPosition++ ) == '.' ? 1 : 0);
    }
    return fullVersion.substring( 0, secondPointPosition - 1 );
  }
  
  /**
   * Reads VERSION_ID, so any static field initialized through this method has to be declared after
   * VERSION_ID, or it would see null.
   */
  private static String applicationTitle( final String application ) {
    return TITLE + " - " + application + " v" + VERSION_ID;
  }
  
  private static String applicationShortTitle( final String application ) {
    return SHORT_TITLE + " " + application;
  }
  
  // @formatter:off
  // Returns the given version string unchanged.
  private static String getVersion(String version) {					//NOSONAR
  // @formatter:on
    return version;
  }
}

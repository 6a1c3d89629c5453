/*
 * Holds build metadata, edition labels, component build numbers and application ids as string
 * constants, plus helpers that compose window titles and trim version strings. Most fields are
 * literals, but VERSION_ID and the three title fields are computed during class initialization, so
 * their declaration order matters.
 */
package com.syratec.cc;

public class Version
{
    /**
     * Set through a method call, so it is not a compile-time constant and is assigned only when
     * class initialization reaches this line; it must stay above DOMAIN_SUPERVISOR_TITLE, which
     * reads it, or that title would contain null.
     */
    public static final String VERSION_ID = getVersion("1.4045.0");

    public static final String BUILD_ID = "19072022-dh01_nn-1.4045.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Northwind Contact";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Northwind Contact Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220719";
    public static final String BUILD_TSTAMP = "1520";
    public static final String BUILD_TODAY = "July 19 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "1.4045.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "1.4045.0";
    public static final String BUILD_LAUNCHER = "1.4045.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * Composed from SHORT_TITLE and AGENT, giving "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Builds "Virtual Contact Center - Supervisor v" followed by VERSION_ID.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    // applications ids
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4045.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4045.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4045.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4045.0";

    public static final String BUILD_FIVE9_SCC = "1.4045.0";

    public static String title(String name, String version)
    {
        // title("Agent", "1.4045.0") yields "Agent v1.4045.0".
        return name + " v" + version;
    }

    // Returns the part of the version before the second dot, e.g. "1.4045.0" -> "1.4045"
    public static String getMajorVersion(String version)
    {
        int len = version.length();
        int n = 0;
        int start = 0;
        while (start < len && n < 2) n = version.charAt(start++) == '.' ? n + 1 : n;
        // start - 1 is the index of the second dot, so the dot itself is left out of the result.
        return version.substring(0, start - 1);
    }

    private static String applicationTitle(String applicationName)
    {
        return TITLE + " - " + applicationName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String applicationName)
    {
        return SHORT_TITLE + " " + applicationName;
    }

    /**
     * Returns its argument unchanged; because VERSION_ID is assigned from a call, other classes
     * read the field at run time instead of having the literal inlined.
     */
    private static String getVersion(String version)
    {
        return version;
    }
}

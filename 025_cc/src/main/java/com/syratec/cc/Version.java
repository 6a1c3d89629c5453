/*
 * Holds build metadata, product names and software identifiers as static string constants, plus
 * helpers that format display titles and cut a full version down to its major part. Most fields
 * are literals; VERSION_ID comes from a call to a private identity method, and the three derived
 * title fields are assembled during static initialization from TITLE, SHORT_TITLE and VERSION_ID.
 */
package com.syratec.cc;

public class Version {
    /**
     * Initialized through a method call, so this is not a compile-time constant: other classes
     * read it at run time instead of inlining the literal.
     */
    public static final String VERSION_ID = getVersion("130.328.0");
    public static final String BUILD_ID = "28102022-dh01_nn-130.328.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Northwind";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Northwind Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20221028";
    public static final String BUILD_TSTAMP = "1533";
    public static final String BUILD_TODAY = "October 28 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "130.328.0";       // version of web service

    public static final String BUILD_SOFTPHONE = "8.0.10"; // version of softphone
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10"; // version of softphone installer

    public static final String BUILD_WEB_AGENT = "130.328.0";    // version of web application agent
    public static final String BUILD_LAUNCHER = "130.328.0";     // version of launcher application

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * Built at class initialization; static initializers run in declaration order, so these must
     * stay below VERSION_ID or applicationTitle would read null. AGENT_TITLE becomes "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.328.0";   // version of PJSIP softphone library for Windows
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.328.0"; // version of PJSIP softphone library for macOS
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.328.0"; // version of PJSIP softphone library for Linux

    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.328.0";
    public static final String BUILD_FIVE9_SCC = "130.328.0";

    /**
     * Joins the parts with " v", so title("Agent", "1.0") returns "Agent v1.0".
     */
    public static String title(String name, String version) {
        return name + " v" + version;
    }

    /**
     * Returns major version of application.
     * For example for "5.2.2.14" major version will be "5.2".
     *
     * @param fullVersion - full version of application
     * @return major version of application
     */
    public static String getMajorVersion(String fullVersion) {
        int position = 0;
        int index = 0;
        while (position < fullVersion.length() && index < 2) {
            char ch = fullVersion.charAt(position);
            if (ch == '.') {
                index++;
            }
            position++;
        }
        // Drops the character just before position, which is the second dot when one exists, so
        // substring(0, 3) gives "5.2". The input must be non-empty, since an empty string makes
        // the end index -1.
        return fullVersion.substring(0, position - 1);
    }

    /**
     * Produces the long form, for example "Virtual Contact Center - Supervisor v130.328.0" for
     * DOMAIN_SUPERVISOR.
     */
    private static String applicationTitle(String appName) {
        return TITLE + " - " + appName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String appName) {
        return SHORT_TITLE + " " + appName;
    }

    private static String getVersion(String version) {
        return version;
    }
}

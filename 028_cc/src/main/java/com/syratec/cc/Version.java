/*
 * Holds the product's build, edition, component-version and naming strings as static fields, with
 * helpers that build display titles from them. Most fields are compile-time constants, but
 * VERSION_ID goes through a private identity method, so it is not a constant expression and is
 * read from this class at runtime. The derived title fields are set during class initialization in
 * declaration order, after the values they read.
 */
package com.syratec.cc;

/**
 * Version definitions
 */
@SuppressWarnings("unused")
public class Version {
    /**
     * The method call keeps this value from being a compile-time constant that other classes could
     * inline.
     */
    public static final String VERSION_ID = getVersion("1.4040.0");
    public static final String BUILD_ID = "14072022-dh01_nn-1.4040.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220714";
    public static final String BUILD_TSTAMP = "1520";
    public static final String BUILD_TODAY = "July 14 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    // component versions
    public static final String BUILD_WS = "1.4040.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "1.4040.0";
    public static final String BUILD_LAUNCHER = "1.4040.0";

    // static content
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * VERSION_ID must stay declared above this line, or static initialization would still see it
     * as null and the title would end in "vnull"; the result here is "Virtual Contact Center -
     * Supervisor v1.4040.0".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    // component versions
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4040.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4040.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4040.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4040.0";
    public static final String BUILD_FIVE9_SCC = "1.4040.0";

    @SuppressWarnings("SameParameterValue")
    public static String title(String name, String version) {
        return name + " v" + version;
    }

    /**
     * Cuts the string just before its second '.', so "1.4040.0" gives "1.4040" and "8.0" is
     * returned whole; a null argument throws NullPointerException.
     */
    public static String getMajorVersion(String fullVersion) {
        int pos_cursor = 0;
        int count_of_points = 0;
        while (pos_cursor < fullVersion.length() && count_of_points < 2) {
            if (fullVersion.charAt(pos_cursor++) == '.') {
                count_of_points++;
            }
        }
        // without a second point the whole string is the major version
        return count_of_points < 2 ? fullVersion : fullVersion.substring(0, pos_cursor - 1);
    }

    private static String applicationTitle(String application) {
        return TITLE + " - " + application + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String application) {
        // For AGENT this gives "VCC Agent", with no version attached.
        return SHORT_TITLE + " " + application;
    }

    private static String getVersion(String version) {
        return version;
    }
}

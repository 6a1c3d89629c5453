/*
 * Collects the application's build constants: version and build ids, edition and title strings,
 * software keys and the versions of dependent components, mostly fixed literals. A few titles are
 * composed at class initialization by the private helpers, which read VERSION_ID. The public
 * helpers format a module title and cut a dotted version down to its first two parts.
 */
package com.syratec.cc;

public class Version {

    /**
     * Set through a method call, so this is not a compile-time constant; static fields initialize
     * top to bottom, and if this moved below DOMAIN_SUPERVISOR_TITLE that title would be built
     * while it is still null and end in "vnull".
     */
    public static final String VERSION_ID = getVersion("1.4085.0");

    public static final String BUILD_ID = "16082022-dh01_nn-1.4085.0";
    public static final String BUILD_EDITION = "" +
            "Service Edition";
    public static final String BUILD_SA_EDITION = "" +
            "Enterprise Edition";
    public static final String BUILD_VENDOR = "Acme";
    public static final String BUILD_COPYRIGHT = "" +
            "Copyright (c) 2001-2022 Acme Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220816";
    public static final String BUILD_TSTAMP = "0323";
    public static final String BUILD_TODAY = "August 16 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    // dependent projects versions
    public static final String BUILD_WS = "1.4085.0";

    public static final String BUILD_SOFTPHONE = "8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";

    public static final String BUILD_WEB_AGENT = "1.4085.0";
    public static final String BUILD_LAUNCHER = "1.4085.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";

    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";

    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * Built at class load as SHORT_TITLE, a space and the name, giving "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);

    /**
     * Built from TITLE, the name and VERSION_ID, giving "Virtual Contact Center - Supervisor
     * v1.4085.0".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4085.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4085.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4085.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4085.0";

    public static final String BUILD_FIVE9_SCC = "1.4085.0";

    // builds "<module> v<version>"
    public static String title(String module, String version) {
        return module + " v" + version;
    }

    // used to get "10.54" from "10.54.32.1"
    public static String getMajorVersion(String version) {
        final char pointChar = '.';
        int i = 0;
        int pointCount = 0;
        while(i < version.length() && pointCount < 2) {
            if(version.charAt(i++) == pointChar) {
                pointCount++;
            }
        }
        // fewer than two points: the whole string is already the major version
        return pointCount < 2 ? version : version.substring(0, i - 1);
    }

    private static String applicationTitle(String application) {
        return TITLE + " - " + application + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String application) {
        return SHORT_TITLE + " " + application;
    }

    private static String getVersion(String coreVersion) {
        return coreVersion;
    }
}

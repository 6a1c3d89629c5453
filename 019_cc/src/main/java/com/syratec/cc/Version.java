/*
 * Gathers build, branding and product-name strings as static constants, and derives display titles
 * from them through private helpers that run during class initialization. The derived titles read
 * VERSION_ID, so the order of static fields matters; title and getMajorVersion are public string
 * helpers that keep no state.
 */
package com.syratec.cc;

public class Version {

    /**
     * Because this is set through a method call, it is not a compile-time constant, so other
     * classes read it at run time instead of copying the literal in.
     */
    public static final String VERSION_ID = getVersion("130.280.0");
    public static final String BUILD_ID = "22072022-dh01_nn" + "-" + "130.280.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220722";
    public static final String BUILD_TSTAMP = "1530";
    public static final String BUILD_TODAY = "July 22 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "130.280.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.280.0";
    public static final String BUILD_LAUNCHER = "130.280.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    /**
     * Yields "VCC Agent"; the two supervisor titles below become "Virtual Contact Center -
     * Supervisor v130.280.0" and "VCC Supervisor".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Static fields initialize in textual order, and VERSION_ID is declared above, so
     * applicationTitle sees its value; placed above it, these titles would contain "null".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.280.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.280.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.280.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.280.0";
    public static final String BUILD_FIVE9_SCC = "130.280.0";

    /**
     * For example, title("VCC", "130.280") returns "VCC v130.280"; a null argument becomes the
     * text "null".
     */
    public static String title(String shortDescription, String version) {
        return shortDescription + " v" + version;
    }

    // Returns the part of the version before the second dot
    public static String getMajorVersion(String version) {
        int i = 0;
        int dotCount = 0;
        // The loop stops right after it reads the second dot, leaving i one past that dot; for
        // "130.280.0" the dots are at indices 3 and 7, so i ends at 8.
        while (i < version.length() && dotCount < 2) {
            dotCount += version.charAt(i++) == '.' ? 1 : 0;
        }
        // substring(0, i - 1) drops the dot, giving "130.280"; with fewer than two dots, as in
        // "8.0", the whole input comes back, and null throws NullPointerException.
        return dotCount == 2 ? version.substring(0, i - 1) : version;
    }

    private static String applicationTitle(String application) {
        return TITLE + " - " + application + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String application) {
        return SHORT_TITLE + " " + application;
    }

    private static String getVersion(String version) {
        return version;
    }

}

/*
 * Holds build identifiers and edition and product labels as static constants, and derives display
 * titles from them. The private helpers build the title constants during class initialization.
 * Each helper joins TITLE or SHORT_TITLE with an application name, and a full title also adds
 * VERSION_ID. VERSION_ID comes from a method call rather than a literal, so it is assigned in
 * declaration order and must stay above every constant that applicationTitle builds. The public
 * helpers format or trim version strings that callers supply.
 */
package com.syratec.cc;

public class Version {
    /**
     * Assigned during class initialization through getVersion, which returns its argument
     * unchanged, so this is not a compile-time constant.
     */
    public static final String VERSION_ID = getVersion("1.4072.0");

    public static final String BUILD_ID = "08082022-dh01_nn-1.4072.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220808";
    public static final String BUILD_TSTAMP = "0320";
    public static final String BUILD_TODAY = "August 8 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "1.4072.0";
    public static final String BUILD_SOFTPHONE = "8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
    public static final String BUILD_WEB_AGENT = "1.4072.0";
    public static final String BUILD_LAUNCHER = "1.4072.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Reads VERSION_ID during class initialization; because it is declared after that field, the
     * title ends with the version rather than with "null".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);


    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4072.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4072.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4072.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4072.0";
    public static final String BUILD_FIVE9_SCC = "1.4072.0";

    public static String title(String applicationName, String version) {
        // Joins the name and version with " v", so ("Agent", "2.1") gives "Agent v2.1".
        return applicationName + " v" + version;
    }

    public static String getMajorVersion(String version) {
        int pixToCut = 0;
        int dotsCount = 0;
        int length = version.length();

        // looking for second point
        while (pixToCut < length && dotsCount < 2)
            dotsCount += (version.charAt(pixToCut++) == '.') ? 1 : 0;

        return version.substring(0, pixToCut - 1);
    }

    private static String applicationTitle(String applicationName) {
        return TITLE + " - " + applicationName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String applicationName) {
        return SHORT_TITLE + " " + applicationName;
    }

    private static String getVersion(String cmVersion) {
        return cmVersion;
    }

}

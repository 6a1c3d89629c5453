/*
 * Holds static build metadata and display labels, plus helpers that format titles and cut a
 * version down to its first two parts. Most fields are literal constants, but VERSION_ID and the
 * three title fields are computed in declaration order when the class initializes, using the
 * private helpers at the bottom. Every field is final, so nothing changes after that.
 */
package com.syratec.cc;

public class Version {
    /**
     * Because this is set through a method call, it is not a compile-time constant, so other
     * classes read it from this class at run time instead of inlining it.
     */
    public static final String VERSION_ID =getVersion("130.321.0");
    public static final String BUILD_ID = "19102022-dh01_nn-130.321.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Northwind";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Northwind Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20221019";
    public static final String BUILD_TSTAMP = "1555";
    public static final String BUILD_TODAY = "October 19 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "130.321.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.321.0";
    public static final String BUILD_LAUNCHER = "130.321.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

        /*
    Application types.
     */
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    /**
     * AGENT_TITLE becomes "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * This relies on VERSION_ID being declared above, giving "Virtual Contact Center - Supervisor
     * v130.321.0". If it were declared below, the value would end in "vnull".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    /*
        Software ids.
     */
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.321.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.321.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.321.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.321.0";
    public static final String BUILD_FIVE9_SCC = "130.321.0";

    public static String title(String title, String version) { return title + " v" + version; }

    /**
     * For "130.321.0", the loop stops after the second dot with i=8, so the result is "130.321".
     * Input with fewer than two dots comes back whole. A null input throws at toCharArray.
     */
    public static String getMajorVersion(String versionStr) {
        char[] chars = versionStr.toCharArray();
        int pointsNum = 0;


        int i = 0;

        // Advance past the second '.' (or to the end of the string)
        while(i < chars.length && pointsNum < 2) {
            pointsNum += chars[i++] == '.' ? 1 : 0;
        }

        // Subtracting 1 drops the second dot, which the loop has already stepped past.
        return versionStr.substring(0, pointsNum == 2 ? i - 1 : i);
    }

    private static String applicationTitle(String application) {
        return TITLE + " - " + application + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String application) { return SHORT_TITLE + " " + application; }

    private static String getVersion(String version){
        return version;
    }
}

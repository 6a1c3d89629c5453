/*
 * Central table of build, edition, version and application title constants, plus small helpers
 * that format titles and trim version strings. Most fields are literals; AGENT_TITLE,
 * DOMAIN_SUPERVISOR_TITLE and SHORT_DOMAIN_SUPERVISOR_TITLE are built during static
 * initialization, so their values depend on declaration order.
 */
package com.syratec.cc;

public class Version {

    /**
     * Passing the literal through getVersion makes this field a non-constant, so other classes
     * read it at run time instead of inlining it. It must stay declared above
     * DOMAIN_SUPERVISOR_TITLE, which reads it during class initialization and would otherwise
     * capture null.
     */
    public static final String VERSION_ID = getVersion("13.0.6");
    public static final String BUILD_ID = "09122021-dh01_nn-13.0.6";

    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2021 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20211209";
    public static final String BUILD_TSTAMP = "0946";
    public static final String BUILD_TODAY = "December 9 2021";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "13.0.00";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "13.0.2";
    public static final String BUILD_LAUNCHER = "13.0.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    /**
     * Gives SHORT_TITLE, a space, then the role name, e.g. "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Gives TITLE, " - ", the role, " v", then VERSION_ID.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "13.0.0";
        
    public static final String BUILD_FIVE9_SCC = "13.0.0";

    /**
     * Joins name and version with " v", so "Agent" and "1.2" give "Agent v1.2".
     */
    public static String title(String app, String version) {
        return app + " v" + version;
    }
    
    /**
     * Returns the text before the second dot. For "13.0.6" the loop ends with dots 2 and i 5,
     * since i already points past the second dot, and substring(0, 4) gives "13.0".
     */
    public static String getMajorVersion(String version) {
        int i = 0;
        int dots = 0;
        while(i < version.length() && dots < 2) {
            if (version.charAt(i++) == '.') {
                dots++;
            }
        }
        
        return version.substring(0, i - 1);
    }


    /**
     * Private; called only from static field initializers above.
     */
    private static String applicationTitle(String app) {
        return TITLE + " - " + app + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String app) {
        return SHORT_TITLE + " " + app;
    }

    private static String getVersion(String str) {
        return str;
    }
}

/*
 * Gathers the build's fixed version numbers, edition and product labels, and software identifiers
 * as string constants. A few of these constants are built at class load time by private helpers
 * from the others. Two public helpers format titles and shorten version strings.
 */
package com.syratec.cc;

public class Version {

    /**
     * Passing the literal through getVersion makes this a runtime value rather than a compile-time
     * constant, so it must stay declared above the fields whose initializers read it.
     */
    public static final String VERSION_ID             = getVersion("13.0.40");
    public static final String BUILD_ID               = "31052022-dh01_nn-13.0.40";
    public static final String BUILD_EDITION          = "Service Edition";
    public static final String BUILD_SA_EDITION       = "Enterprise Edition";
    public static final String BUILD_VENDOR           = "Northwind";
    public static final String BUILD_COPYRIGHT        = "Copyright (c) 2001-2022 Northwind Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP           = "20220601";
    public static final String BUILD_TSTAMP           = "1109";
    public static final String BUILD_TODAY            = "June 1 2022";
    public static final String BUILD_LOGIN_IMAGE      = "resources/images/loginlogo.png";
    public static final String BUILD_WS               = "13.0.00";
    public static final String BUILD_SOFTPHONE        = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
    public static final String BUILD_WEB_AGENT        = "13.0.40";
    public static final String BUILD_LAUNCHER         = "13.0.20";

    public static final String TITLE                  = "Virtual Contact Center";
    public static final String SHORT_TITLE            = "VCC";
    public static final String AGENT                  = "Agent";
    public static final String DOMAIN_ADMINISTRATOR   = "Administrator";
    public static final String DOMAIN_SUPERVISOR      = "Supervisor";
    public static final String CLIENT_COMMON          = "Client Common";
    public static final String AGENT_COMMON           = "Agent Common";

    /**
     * Yields "VCC Agent".
     */
    public static final String AGENT_TITLE            = applicationShortTitle( AGENT );
    /**
     * applicationTitle reads VERSION_ID, which is already set because it is initialized earlier in
     * textual order, giving "Virtual Contact Center - Supervisor v" followed by the version.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle( DOMAIN_SUPERVISOR );
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle( DOMAIN_SUPERVISOR );

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT                = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE     = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR    = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN     = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS    = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX    = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB      = "13.0.0";

    public static final String BUILD_FIVE9_SCC      = "13.0.0";

    /**
     * For example, title("Agent", "1.2") returns "Agent v1.2".
     */
    public static String title( String application, String version ) {
        return application + " v" + version;
    }

    // Returns the part of the version before the second '.', e.g. "13.0.40" -> "13.0"
    public static String getMajorVersion( String version ) {
        // The loop advances i past each character until two dots have been seen; for "13.0.40" the
        // second dot is at index 4, so the loop stops with i = 5.
        int len = version.length();
        int count = 0;
        int i=0;
        while ( i < len && count < 2 )
            count += (version.charAt( i++ ) == '.' ? 1 : 0);

        // Subtracting one drops the second dot, so substring(0, 4) gives "13.0".
        return version.substring(0, i-1);
    }

    private static String applicationTitle( String application ) {
        return TITLE + " - " + application + " v" + VERSION_ID;
    }
    private static String applicationShortTitle( String application ) {
        return SHORT_TITLE + " " + application;
    }

    /**
     * Returns its argument unchanged.
     */
    private static String getVersion(String version) {
        return version;
    }

}

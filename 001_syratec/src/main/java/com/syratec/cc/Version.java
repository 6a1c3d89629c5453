/*
 * Holds build metadata and product names as static strings, and derives display titles from them
 * while the class is being initialized. VERSION_ID and the three title fields are computed by
 * private helpers, so their declaration order matters. getMajorVersion and title are standalone
 * string helpers.
 */
package com.syratec.cc;

public class Version
{
    /**
     * Set through a method call, so it is not a compile-time constant and is assigned in
     * declaration order. It must stay above the title fields that read it, or applicationTitle
     * would see null.
     */
    public static final String VERSION_ID = getVersion( "130.240.0" );

    public static final String BUILD_ID = "29032022-dh01_nn-130.240.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220329";
    public static final String BUILD_TSTAMP = "1841";
    public static final String BUILD_TODAY = "March 29 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "130.240.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.240.0";
    public static final String BUILD_LAUNCHER = "130.240.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * Gives "VCC Agent". TITLE and SHORT_TITLE are compile-time constants, so their position
     * relative to this line does not matter.
     */
    public static final String AGENT_TITLE = applicationShortTitle( AGENT );
    /**
     * applicationTitle("Supervisor") gives "Virtual Contact Center - Supervisor v130.240.0".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle( DOMAIN_SUPERVISOR );
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle( DOMAIN_SUPERVISOR );

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.240.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.240.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.240.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.240.0";
    public static final String BUILD_FIVE9_SCC = "130.240.0";

    public static String title(String title, String version)
    {
        return title + " v" + version;
    }

    // Returns the version up to (not including) the second '.'
    public static String getMajorVersion( String version )
    {
        int position = 0;
        int pointsCount = 0;
        // Stops just after the second dot or at the end of the string; for "130.240.0" it exits
        // with position 8 and pointsCount 2.
        while( position < version.length() && pointsCount < 2 )
        {
            if( version.charAt( position++ ) == '.' )
            {
                pointsCount++;
            }
        }
        // When two dots are found, position - 1 drops the second dot, giving "130.240". With fewer
        // dots the whole string is kept, so "130" stays "130" and "" stays "". A null version
        // throws NullPointerException at length().
        return version.substring( 0, pointsCount < 2 ? position : position - 1 );
    }

    private static String applicationTitle( String app )
    {
        return TITLE + " - " + app + " v" + VERSION_ID;
    }

    private static String applicationShortTitle( String app )
    {
        return SHORT_TITLE + " " + app;
    }

    private static String getVersion( String ver )
    {
        return ver;
    }
}

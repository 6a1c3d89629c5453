/*
 * Holds build identification, component version strings, product titles and software identifiers
 * as static constants. It also has helpers that format a title with a version and cut a version
 * down to its first two parts. Most fields are literal compile-time constants that are inlined
 * into callers. VERSION_ID and the titles derived from it are computed when the class initializes,
 * in declaration order.
 */
package com.syratec.cc;

public class Version
{
    /**
     * Because this value comes from a method call, it is set at class initialization rather than
     * folded. It must stay declared above DOMAIN_SUPERVISOR_TITLE, or that title would read null.
     */
    public final static String VERSION_ID = getVersion("130.315.0");
    
    public final static String BUILD_ID = "27092022-dh01_nn-"+"130.315.0";
    public final static String BUILD_EDITION = "Service Edition";
    public final static String BUILD_SA_EDITION = "Enterprise Edition";
    public final static String BUILD_VENDOR = "Five9";
    public final static String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";

    public final static String BUILD_DSTAMP = "20220927";
    public final static String BUILD_TSTAMP = "1531";
    public final static String BUILD_TODAY = "September 27 2022";

    public final static String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public final static String BUILD_WS = "130.315.0";

    public final static String BUILD_SOFTPHONE = "8.0.10";

    public final static String BUILD_SOFTPHONE_INSTALLER = "8.0.10";

    public final static String BUILD_WEB_AGENT = "130.315.0";

    public final static String BUILD_LAUNCHER = "130.315.0";

    public final static String TITLE = "Virtual Contact Center";
    public final static String SHORT_TITLE = "VCC";
    
    public final static String AGENT = "Agent";

    public final static String DOMAIN_ADMINISTRATOR = "Administrator";
    public final static String DOMAIN_SUPERVISOR = "Supervisor";
    public final static String CLIENT_COMMON = "Client Common";
    public final static String AGENT_COMMON = "Agent Common";

    /**
     * This title is built only from literal constants, so it yields "VCC Agent" whatever the
     * declaration order.
     */
    public final static String AGENT_TITLE = applicationShortTitle( AGENT);

    public final static String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public final static String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public final static String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";

    public static final String SOFTWARE_AGENT = "agent";

    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";

    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public final static String BUILD_SOFTPHONE_PJSIP_WIN = "130.315.0";

    public final static String BUILD_SOFTPHONE_PJSIP_MACOS = "130.315.0";

    public final static String BUILD_SOFTPHONE_PJSIP_LINUX = "130.315.0";

    public final static String BUILD_SOFTPHONE_PJSIP_LIB = "130.315.0";

    public final static String BUILD_FIVE9_SCC = "130.315.0";

    
    /**
     * Joins the title and version with " v", so title("X", "2.1") returns "X v2.1".
     */
    public static String title(String title, String version)
    {
        return title + " v" + version;

    }
    
    // Returns the text before the second '.', dropping the last scanned character
    public static String getMajorVersion( String version )
    {
        int dots = 0;
        int position = 0;
        // For "1.2.3" the loop stops after the dot at index 3, leaving position at 4.
        while (position < version.length() && dots < 2)
        {
            if (version.charAt(position++) == '.')
                ++dots;
        }

        // Cutting at position - 1 turns "1.2.3" into "1.2", while "12" becomes "1". An empty
        // string gives an end index of -1 and throws StringIndexOutOfBoundsException.
        return version.substring(0, position - 1);

    }
    
    /**
     * This reads VERSION_ID, so any field using it must be declared after VERSION_ID.
     */
    private static String applicationTitle( String title) { return TITLE + " - " + title + " v" + VERSION_ID; }
    private static String applicationShortTitle( String shortTitle) { return SHORT_TITLE + " " + shortTitle; }

    /**
     * This returns its argument unchanged. The call makes VERSION_ID a non-constant expression, so
     * other classes read it at run time instead of inlining it.
     */
    private static String getVersion(String pVersion) { return pVersion;}    

}
